/*
 * Builds a centered drop target made of an icon above a bold "choose a file" line and a normal "or
 * drag it here" line. It accepts file drags and hands each dropped file list to every registered
 * listener.
 */
package com.daltevex.application.root

import java.io.File
import javafx.event.EventHandler
import javafx.geometry.Pos
import javafx.scene.input.DragEvent
import javafx.scene.input.TransferMode
import javafx.scene.layout.VBox
import javafx.scene.shape.SVGPath
import javafx.scene.text.Text
import javafx.scene.text.TextAlignment
import javafx.scene.text.TextFlow
import org.mkui.component.CPComponent

class DragDropHere : CPComponent {
    /**
     * Listeners are called in the order they were added, and each one gets the same file list.
     */
    private val listeners: MutableList<Listener> = ArrayList()

    override var nativeComponent: VBox

    init {
        val icon = SVGPath()
        icon.content = "M48.4 26.5c-.9 0-1.7.7-1.7 1.7v11.6h-43.3v-11.6c0-.9-.7-1.7-1.7-1.7s-1.7.7-1.7 1.7v13.2c0 .9.7 1.7 1.7 1.7h46.7c.9 0 1.7-.7 1.7-1.7v-13.2c0-1-.7-1.7-1.7-1.7zm-24.5 6.1c.3.3.8.5 1.2.5.4 0 .9-.2 1.2-.5l10-11.6c.7-.7.7-1.7 0-2.4s-1.7-.7-2.4 0l-7.1 8.3v-25.3c0-.9-.7-1.7-1.7-1.7s-1.7.7-1.7 1.7v25.3l-7.1-8.3c-.7-.7-1.7-.7-2.4 0s-.7 1.7 0 2.4l10 11.6z"
        val choose = Text("Choose a file (CSV, tab-delimited, or JSON)")
        choose.style = "-fx-font-weight: bold;"
        // The style is applied at once, so the text is already styled when it is measured for the
        // flow layout.
        choose.applyCss()
        val drag = Text(" or drag it here.")
        drag.style = "-fx-font-weight: normal;"
        drag.applyCss()
        val label = TextFlow(choose, drag)
        label.textAlignment = TextAlignment.CENTER

        nativeComponent = VBox()
        nativeComponent.alignment = Pos.CENTER
        nativeComponent.children.addAll(icon, label)

        /* Configure drag and drop of files */
        nativeComponent.onDragOver = EventHandler { event: DragEvent ->
            val db = event.dragboard
            // A drag that starts from this component is not accepted, and neither is a drag that
            // carries no files, so the drop handler only fires for outside file drags.
            if (event.gestureSource !== nativeComponent && db.hasFiles()) {
                event.acceptTransferModes(*TransferMode.ANY)
            }
            event.consume()
        }
        nativeComponent.onDragDropped = EventHandler { event: DragEvent ->
            val db = event.dragboard
            var success = false
            if (db.hasFiles()) {
                for (listener in listeners) {
                    listener.filesDropped(db.files)
                }
                // A drop counts as successful whenever files are present, even when no listener is
                // registered.
                success = true
            }
            // This tells the drag source whether the transfer finished.
            event.isDropCompleted = success
            event.consume()
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    interface Listener {
        fun filesDropped(files: Iterable<File>?)
    }
}
