/*
 * Declares what a document application supplies and does: its name and file types, and making
 * windows, views and documents. It also opens documents from local files or URLs, shows, saves and
 * closes views, and runs commands on the UI thread, in the background or as futures.
 */
package com.daltevex.application.document

import com.daltevex.application.properties.DocumentBasedApplicationProperties
import com.daltevex.common.command.Command
import com.daltevex.common.command.Future
import com.daltevex.common.command.FutureCommand
import com.daltevex.common.command.UICommand
import com.daltevex.common.file.CPFile
import com.daltevex.common.file.FileType
import org.mkui.window.CPWindow

interface DocumentBasedApplication<D : Document, V : View<D>> {
    val name: String?
    val openFileTypes: Array<FileType>
    val saveFileTypes: Array<FileType>? // no Save items when null

    fun getApplicationState(): DocumentBasedApplicationState<D, V>
    fun createLocalProperties(): DocumentBasedApplicationProperties?
    fun createWindow(): CPWindow
    fun createView(window: CPWindow?, document: D?): V
    fun newDocument(): D
    fun openLocalDocument(file: CPFile, fileType: FileType?, options: Any?): D
    fun openRemoteDocument(name: String?, url: String?, fileType: FileType?): D
    fun showDocument(window: CPWindow?, document: D?)
    fun openAndShowDocument(window: CPWindow?, documentOpener: DocumentOpener<D>, file: CPFile?)
    fun setup(window: CPWindow?, view: V?)
    fun saveView(view: V)
    /**
     * Unlike saveView(view), this takes the target file and type from the caller.
     */
    fun saveView(view: V, file: CPFile, fileType: FileType?)
    fun getReloadCommand(view: V?): UICommand?
    fun closeView(view: V?)

    fun runAsyncUIThread(command: Command)
    fun runAsyncBackground(command: Command)
    fun <C : Command?, R> runAsyncBackground(command: C?, callback: Callback<C?, R?>?)
    /**
     * Unlike runAsyncBackground, this returns the command's result through the Future.
     */
    fun <C : FutureCommand<R>?, R> runAsyncFuture(command: FutureCommand<R>?): Future<R>?

    interface Callback<C, R> {
        fun execute(command: C): R
    }
}
