/*
 * Tracks the application's open windows and the one "new window" that is free to receive the next
 * view. The first window is registered in the constructor. Because singleNewWindow is true,
 * createWindow brings back that free window while one exists, and only otherwise builds, sizes,
 * shows, offsets and records a fresh CPWindow. Each configured window calls closeWindow on a close
 * request, which drops it from the list and clears the new-window slot if the closed window held
 * it. assign marks or unmarks a window as new, depending on whether it got a new view.
 */
package com.daltevex.application.window

import com.daltevex.application.document.View
import com.daltevex.application.document.javafx.JavaFXSDIDocumentBasedApplication
import javafx.stage.WindowEvent
import org.mkui.component.CPComponent
import org.mkui.window.CPWindow

class JavaFXMFIWindowManager<V : View<*>>(firstWindow: CPWindow, private val application: JavaFXSDIDocumentBasedApplication<*, *>) : AbstractWindowManager<V>() {
    private val singleNewWindow = true
    private val windows: MutableList<CPWindow> = ArrayList()
    /**
     * Null when every tracked window already holds a view.
     */
    private var newWindow: CPWindow? = null

    init {
        /* Configure the first window to be the new window */
        windows.add(firstWindow)
        setNewWindow(firstWindow)
        configureWindow(firstWindow)
    }

    override fun getNewWindow(): CPWindow? {
        return newWindow
    }

    override fun setNewWindow(newWindow: CPWindow?) {
        this.newWindow = newWindow
    }

    override fun getWindowCount(): Int {
        return windows.size
    }

    override fun createWindow(): CPWindow {
        if (singleNewWindow && getNewWindow() != null) {
            val window = getNewWindow()
            // The reused window is restored from minimized, raised and focused, and no new window
            // is made.
            window!!.window.isIconified = false
            window.window.toFront()
            window.window.requestFocus()
            return window
        } else {
            val window = CPWindow()
            configureWindow(window)

            /* Guess a good size */
            window.window.width = 1000.0
            window.window.height = 720.0

            /* Show the window */
            window.window.show()

            /* Position a little lower and to the right */
            if (!windows.isEmpty()) {
                window.window.x = window.window.x + 32
                window.window.y = window.window.y + 32
            }

            /* Add the window to our list of windows */
            windows.add(window)
            return window
        }
    }

    protected fun configureWindow(window: CPWindow) {
        /* Register window close behavior */
        window.window.setOnCloseRequest { event: WindowEvent ->
            closeWindow(window)
        }
        application.configureWindow(window)
    }

    override fun closeWindow(window: CPWindow) {
        if (getNewWindow() === window) {
            setNewWindow(null)
        }
        windows.remove(window)
        window.dispose()
    }

    override fun assign(component: CPComponent?, window: CPWindow, newView: Boolean) {
        if (newView) {
            setNewWindow(window)
        } else {
            // A window that gets a non-new view is no longer free, so the slot is cleared only if
            // it pointed to this window.
            if (getNewWindow() === window) {
                setNewWindow(null)
            }
        }
    }

    override fun getActiveWindow(): CPWindow? {
        // Returns the first focused window in list order, or null when none has focus.
        return windows.firstOrNull { it.window.isFocused }
    }
}
