/*
 * Wraps a JavaFX DirectoryChooser as a CPDirectoryChooser of File, opening the dialog over the
 * given window's stage.
 */
package com.daltevex.application.file

import java.io.File
import javafx.stage.DirectoryChooser
import org.mkui.window.CPWindow

class JavaFXDirectoryChooser : CPDirectoryChooser<File> {

    private val directoryChooser = DirectoryChooser()

    override fun setTitle(title: String?) {
        directoryChooser.title = title
    }

    override fun showDialog(window: CPWindow): File? {
        return directoryChooser.showDialog(window.window)
    }
}
