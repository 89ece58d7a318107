/*
 * Creates, counts and closes windows, places components in them, and tracks the active window and
 * a pending new one.
 */
package com.daltevex.application.window

import org.mkui.component.CPComponent
import org.mkui.window.CPWindow

interface CPWindowManager<V> {
    fun getNewWindow(): CPWindow?
    fun setNewWindow(newWindow: CPWindow?)
    fun getWindowCount(): Int
    fun createWindow(): CPWindow
    fun closeWindow(window: CPWindow)
    fun assign(component: CPComponent?, window: CPWindow, newView: Boolean)
    fun getActiveWindow(): CPWindow?
}
