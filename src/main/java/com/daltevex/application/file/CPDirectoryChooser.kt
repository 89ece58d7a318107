/*
 * Shows a titled dialog over a window and answers the chosen directory or null.
 */
package com.daltevex.application.file

import org.mkui.window.CPWindow

interface CPDirectoryChooser<F> {
    fun setTitle(title: String?)
    fun showDialog(window: CPWindow): F?
}
