/*
 * Provides a horizontal status bar that shows either a text label bound to a string property or a
 * caller-supplied component in its place. Changes from the property and component swaps are
 * marshalled onto the JavaFX thread with Platform.runLater. When a component is shown, the label
 * is hidden and takes no space.
 */
package com.daltevex.application.status

import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyEvent
import com.daltevex.common.properties.PropertyListener
import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.control.Label
import javafx.scene.layout.HBox
import org.mkui.component.CPComponent

class CPStatusBar : CPComponent {
    /* Construction */
    private val hbox: HBox = HBox()
    override val nativeComponent: Node = hbox
    private val statusLabel: Label = Label("")
    private var statusComponent: Node? = null

    init {
        // Tying managed to visible means the hidden label takes no layout space.
        statusLabel.managedProperty().bind(statusLabel.visibleProperty())
        hbox.children.add(statusLabel)
    }

    fun setStatus(status: MutableProperty<String>?) {
        // A null property throws here; each call adds one more listener and never removes earlier
        // ones.
        status!!.addPropertyListener(object : PropertyListener<String> {
            override fun propertyChanged(event: PropertyEvent<String>) {
                // The property may change on another thread, so the label update is posted to the
                // FX thread.
                Platform.runLater { statusLabel.text = event.newValue }
            }

        })
        // The current value is shown at once, on the caller's thread.
        statusLabel.text = status.value
    }

    fun setStatusComponent(component: CPComponent?) {
        Platform.runLater {
            if (statusComponent != null) {
                // The previous component is removed before a new one is added, so at most one
                // component is shown at a time.
                hbox.children.remove(statusComponent)
            }
            if (component != null) {
                statusLabel.isVisible = false
                hbox.children.add(component.nativeComponent)
                statusComponent = component.nativeComponent
            } else {
                statusLabel.isVisible = true
            }
        }
    }

    fun dispose() {}

}
