/* Stand-in for org.mkui's CPMenuBar, which can't be had here: a JavaFX MenuBar */
package org.mkui.component.menu

import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import org.mkui.component.CPComponent

class CPMenuBar : CPComponent {
    override val nativeComponent = MenuBar()

    fun addMenu(label: String): CPMenu {
        val menu = Menu(label)
        nativeComponent.menus.add(menu)
        return CPMenu(menu)
    }
}
