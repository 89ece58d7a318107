/* Stand-in for org.mkui's CPMenu, which can't be had here: a JavaFX Menu */
package org.mkui.component.menu

import javafx.scene.control.Menu
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.input.KeyCombination

class CPMenu(val menu: Menu) {

    /* A shortcut such as "Meta+N" becomes the accelerator; a null action gives a disabled item */
    fun addAction(label: String, shortcut: String?, action: Runnable?) {
        val item = MenuItem(label)
        if (shortcut != null) {
            item.accelerator = KeyCombination.keyCombination(shortcut)
        }
        if (action != null) {
            item.setOnAction { action.run() }
        } else {
            item.isDisable = true
        }
        menu.items.add(item)
    }

    fun addEllipsisAction(label: String, shortcut: String?, action: Runnable?) {
        addAction("$label...", shortcut, action)
    }

    /* A submenu whose items are made anew each time this menu opens */
    fun addMenu(label: String, items: (CPMenu) -> Unit) {
        val submenu = CPMenu(Menu(label))
        menu.items.add(submenu.menu)
        menu.addEventHandler(Menu.ON_SHOWING) {
            submenu.menu.items.clear()
            items(submenu)
        }
    }

    fun addSeparator() {
        menu.items.add(SeparatorMenuItem())
    }
}
