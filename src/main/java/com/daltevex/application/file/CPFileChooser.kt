/*
 * Wraps a JavaFX FileChooser so callers deal in CPFile and FileType instead of java.io.File and
 * extension filters. setFileTypes builds one extension filter per FileType and also keeps the
 * FileType array, so both lists share the same order and an index in one names the same entry in
 * the other. The selected-type getter and setter translate between the two lists by that index.
 * The open and save dialogs wrap the chosen file in a CPFile, or return null.
 */
package com.daltevex.application.file

import com.daltevex.common.file.CPFile
import com.daltevex.common.file.FileType
import javafx.stage.FileChooser
import org.mkui.window.CPWindow

class CPFileChooser {

    /* Private fields */
    private val fileChooser = FileChooser()
    /**
     * Kept in the same order as the chooser's extension filters.
     */
    private var fileTypes: Array<out FileType> = emptyArray()


    fun setTitle(title: String?) {
        fileChooser.title = title
    }

    fun showOpenDialog(window: CPWindow?): CPFile? {
        val file = fileChooser.showOpenDialog(window?.window)
        // The dialog returns null when it is cancelled
        return if (file != null) CPFile(file) else null
    }

    fun showSaveDialog(window: CPWindow?): CPFile? {
        val file = fileChooser.showSaveDialog(window?.window)
        // The dialog returns null when it is cancelled
        return if (file != null) CPFile(file) else null
    }

    fun setFileTypes(vararg fileTypes: FileType) {
        fileChooser.extensionFilters.clear()
        this.fileTypes = fileTypes
        for (fileType in fileTypes) {
            val extensionFilters = Array(fileType.extensions.size) { "" }
            for (i in extensionFilters.indices) {
                // For example, extensions ["csv", "txt"] become the patterns "*.csv" and "*.txt".
                extensionFilters[i] = "*." + fileType.extensions[i]
            }

            val extensionFilter = FileChooser.ExtensionFilter(fileType.description, *extensionFilters)
            fileChooser.extensionFilters.add(extensionFilter)
        }
    }

    fun getSelectedFileType(): FileType? {
        // With no filter selected, or one that is not in the list, indexOf gives -1 and getOrNull
        // turns that into null.
        return fileTypes.getOrNull(fileChooser.extensionFilters.indexOf(fileChooser.selectedExtensionFilter))
    }

    fun setSelectedFileType(value: FileType?) {
        // A type that was never registered gives index -1, which clears the selected filter.
        fileChooser.selectedExtensionFilter = fileChooser.extensionFilters.getOrNull(fileTypes.indexOf(value))
    }

    fun setCurrentDirectory(currentDirectory: CPFile?) {
        // A null argument throws here.
        fileChooser.initialDirectory = currentDirectory!!.nativeFile
    }

    fun setSelectedFile(selectedFile: CPFile?) {
        fileChooser.initialFileName = selectedFile!!.nativeFile.name
    }
}
