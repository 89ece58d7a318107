/*
 * Runs a JavaFX document-based application that shows one document per window. `start` wraps the
 * primary stage, creates the window manager and fills the first window from the first unnamed
 * launch argument, a new document or an empty drop view. `setup` is the hub: it records each
 * window and view pair in the shared state, then sets the title, close handler, menu bar, status
 * bar and content. Desktop open events, menu actions, dropped files and `closeView` all route back
 * through `setup`. The state's window-to-view map decides whether closing a window only closes it,
 * resets it or exits the process.
 */
package com.daltevex.application.document.javafx

import com.daltevex.application.document.Document
import com.daltevex.application.document.DocumentBasedApplication
import com.daltevex.application.document.DocumentBasedApplicationState
import com.daltevex.application.document.DocumentOpener
import com.daltevex.application.document.OpenDocumentException
import com.daltevex.application.document.OpenRecentUICommand
import com.daltevex.application.document.View
import com.daltevex.application.file.CPFileChooser
import com.daltevex.application.properties.DocumentBasedApplicationProperties
import com.daltevex.application.properties.GlobalDocumentBasedApplicationProperties
import com.daltevex.application.properties.LocalDocumentBasedApplicationProperties
import com.daltevex.application.root.DragDropHere
import com.daltevex.application.status.CPStatusBar
import com.daltevex.application.window.CPWindowManager
import com.daltevex.application.window.JavaFXMFIWindowManager
import com.daltevex.common.command.Command
import com.daltevex.common.command.Future
import com.daltevex.common.command.FutureCommand
import com.daltevex.common.command.UICommand
import com.daltevex.common.file.CPFile
import com.daltevex.common.logging.Logging
import java.awt.Desktop
import java.io.File
import java.net.MalformedURLException
import java.nio.file.Paths
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.function.Consumer
import javafx.application.Application
import javafx.application.Platform
import javafx.scene.control.TextInputDialog
import javafx.scene.image.Image
import javafx.stage.Stage
import javax.swing.ImageIcon
import javax.swing.JFrame
import org.mkui.component.menu.CPMenuBar
import org.mkui.window.CPWindow

@Suppress("DEPRECATION")
abstract class JavaFXSDIDocumentBasedApplication<D : Document, V : View<D>> : Application(),
    DocumentBasedApplication<D, V> {
    /**
     * The single registry of window and view pairs. `setup`, `closeView` and the drop listener all
     * read or change it, and it also supplies the list behind the Open Recent menu.
     */
    private val state: DocumentBasedApplicationState<D,V> = DocumentBasedApplicationState()

    /**
     * Created by `createGlobalProperties` on first read and reused afterwards, so every local
     * properties object wraps the same global instance.
     */
    private var globalProperties: DocumentBasedApplicationProperties? = null
        get() {
            if (field == null) {
                field = createGlobalProperties()
            }
            return field
        }
    /**
     * Assigned only in `start`. `createWindow`, `setup`, `openAndShowDocument` and `closeView`
     * dereference it with `!!`, so they must not run before `start`.
     */
    private var windowManager: CPWindowManager<V>? = null
    /**
     * When true, the File menu gets a New item, and that item has an action only when the current
     * view already holds a document.
     */
    var allowNewDocument: Boolean = false
    /**
     * Read in `start` only when no unnamed launch argument is given. Otherwise the first window
     * shows an empty drop view.
     */
    var startWithNewDocument: Boolean = false
    /**
     * When the last registered view is closed, false keeps the app running with an empty view if
     * that view held a document; true closes the window and exits.
     */
    var exitOnClose: Boolean = false
    /**
     * Lazily created and shared by Open and Save As, which is why each dialog sets its own title
     * and file types before showing.
     */
    var fileChooser: CPFileChooser? = null
        get() {
            if (field == null) {
                field = CPFileChooser()
            }
            return field
        }
        private set

    override fun getApplicationState(): DocumentBasedApplicationState<D, V> {
        return state
    }

    /**
     * Each call builds a new local properties object over the shared global properties.
     */
    override fun createLocalProperties(): DocumentBasedApplicationProperties? {
        return LocalDocumentBasedApplicationProperties(globalProperties!!)
    }

    /**
     * Runs before `start` and registers a desktop handler only for each action the platform
     * reports as supported.
     */
    override fun init() {
        if (Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
            Desktop.getDesktop().setOpenFileHandler({ e ->
                Platform.runLater({ // the handler runs on the AWT thread, windows are made on the JavaFX one
                    // Each file gets its own window from the window manager. An
                    // `OpenDocumentException` for one file is printed, and the loop goes on with
                    // the remaining files.
                    for (file in e.getFiles()) {
                        val window = createWindow()
                        try {
                            setup(window, createView(window, openLocalDocument(CPFile(file), null, null)))
                        } catch (e1: OpenDocumentException) {
                            e1.printStackTrace()
                        }
                    }
                })
            })
        }
        if (Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI)) {
            Desktop.getDesktop().setOpenURIHandler({ e ->
                Platform.runLater({
                    val window = createWindow()
                    try {
                        val url = e.getURI().toURL()
                        setup(
                            window,
                            createView(
                                window, openRemoteDocument(url.getFile(), url.toExternalForm(), null)
                            )
                        )
                    } catch (e1: MalformedURLException) {
                        e1.printStackTrace()
                    } catch (e1: OpenDocumentException) {
                        e1.printStackTrace()
                    }
                })
            })
        }
        if (Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
            // Passes no window or view, and `showAbout` has an empty body.
            Desktop.getDesktop().setAboutHandler({ e -> this.showAbout(null, null) })
        }
        if (Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            // `stop()` runs before the quit is confirmed. If it throws, the quit is cancelled and
            // the application keeps running.
            Desktop.getDesktop().setQuitHandler({ e, response ->
                try {
                    stop()
                    response.performQuit()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    response.cancelQuit()
                }
            })
        }
    }

    protected fun showAbout(window: JFrame?, view: V?) {
    }

    @Throws(Exception::class)
    override fun start(firstWindow: Stage) {
        // The primary stage becomes the first `CPWindow` and the window manager's starting window,
        // so `createWindow` works only once this has run.
        val window = CPWindow(firstWindow)
        windowManager = JavaFXMFIWindowManager<V>(window, this)

        // Build app
        val parameters = getParameters()
        System.out.println(parameters)
        // Only the first unnamed argument is used. Any string starting with "http", including
        // "https", opens remotely with the same string as both arguments. Anything else is
        // resolved by `Paths.get`, so a relative value such as `docs/a.txt` is taken against the
        // working directory.
        if (getParameters() != null && !getParameters().getUnnamed().isEmpty()) {
            val fileUrl = getParameters().getUnnamed().get(0)
            if (fileUrl.startsWith("http")) {
                setup(window, createView(window, openRemoteDocument(fileUrl, fileUrl, null)))
            } else {
                val path = Paths.get(fileUrl)
                val file = path.toFile()
                setup(window, createView(window, openLocalDocument(CPFile(file), null, null)))
            }
        } else {
            if (startWithNewDocument) {
                setup(window, createView(window, newDocument()))
            } else {
                setup(window, createView(window, null))
            }
        }
    }

    override fun createWindow(): CPWindow {
        return windowManager!!.createWindow()
    }

    fun configureWindow(window: CPWindow) {

        // Adds an icon only when `applicationIcon` is non-null, and its getter below returns null.
        if (applicationIcon != null) {
            window.getWindow().getIcons().add(applicationIcon)
        }
    }

    /**
     * The `window` argument is ignored. The document always opens in a fresh window from the
     * window manager.
     */
    override fun showDocument(window: CPWindow?, document: D?) {
        val newWindow: CPWindow = createWindow()
        val view: V = createView(newWindow, document)
        setup(newWindow, view)
    }

    override fun openAndShowDocument(
        window: CPWindow?, documentOpener: DocumentOpener<D>,
        file: CPFile?
    ) {
        // On any `Throwable`, the error is logged and the given window is closed, so `window` must
        // be non-null whenever opening can fail.
        try {
            val document = documentOpener.openDocument(window)
            setup(window, createView(window, document))
        } catch (t: Throwable) {
            Logging.instance.process(t)
            windowManager!!.closeWindow(window!!)
        }
    }

    protected val applicationIcon: Image?
        get() = null

    protected val applicationImageIcon: ImageIcon?
        get() = null

    override fun setup(window: CPWindow?, view: V?) {
        // Removing before adding lets a window that is set up again, such as an empty window
        // receiving a drop, replace its old view instead of being registered twice.
        state.remove(window)
        state.add(window, view)

        // Titles
        var title: String? = name
        // The title is `name` plus the document's name, for example "Editor - notes.txt". With no
        // document, only `name` is shown.
        if ((view != null) && (view.getDocument() != null)) {
            val document = view.getDocument()!!
            title = title + " - " + document.getDocumentState()!!.getName()
        }
        if ((window != null) && (window.getWindow() != null)) {
            window.getWindow().setTitle(title)
        }

        if ((window != null) && (window.getWindow() != null)) {
            // The close request is consumed so JavaFX does not close the stage itself. `closeView`
            // then decides whether to close, reset to an empty view, or exit.
            window.getWindow().setOnCloseRequest({ event ->
                event.consume() // Defer as we will close the window explicitly if safe

                closeView(view)
            })
        }

        if (view != null) {
            view.customizeWindow(window)
        }

        // Both `window` and `view` are dereferenced with `!!` here, so `setup` needs them non-null
        // despite the nullable parameters and the earlier checks.
        val menuBar = createMenuBar(window!!, view!!)
        val statusBar = createStatusBar(window.getWindow(), view)
        window.setMenuBar(menuBar)
        window.setStatusBar(statusBar)

        // Content
        if (view.getDocument() != null) {
            window.setContent(view.getNativeComponent())
        } else {
            val dragDropHere = DragDropHere()
            dragDropHere.addListener(object : DragDropHere.Listener {
                override fun filesDropped(files: Iterable<File>?) {
                    // Each dropped file re-reads this window's current view from `state`. The
                    // first file fills the empty window through `setup`. Later files find a
                    // document there and open in new windows offset by 32 in x and y, so a window
                    // at (100, 80) gives one at (132, 112).
                    for (file in files!!) {
                        val windowView = state.getView(window)
                        if (windowView!!.getDocument() == null) {
                            try {
                                setup(
                                    window,
                                    createView(window, openLocalDocument(CPFile(file), null, null))
                                )
                            } catch (e: OpenDocumentException) {
                                e.printStackTrace()
                            }
                        } else {
                            // Cascade the new window relative to the current one
                            val newWindow = CPWindow()
                            newWindow.getWindow().setX(
                                window
                                    .getWindow()
                                    .getX() + 32
                            )
                            newWindow.getWindow().setY(
                                window
                                    .getWindow()
                                    .getY() + 32
                            )
                            try {
                                setup(
                                    newWindow,
                                    createView(newWindow, openLocalDocument(CPFile(file), null, null))
                                )
                            } catch (e: OpenDocumentException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            })
            window.setContent(dragDropHere)
        }
        // The third argument is true exactly when the view has no document, as for the drop
        // placeholder.
        windowManager!!.assign(window.getContent(), window, view.getDocument() == null)
    }

    override fun getReloadCommand(view: V?): UICommand? {
        return null
    }

    /**
     * Items that act on a document receive a null action when the view has none. `view` gets hooks
     * to add its own open, save and menu entries.
     */
    private fun createMenuBar(window: CPWindow, view: V): CPMenuBar {
        val menuBar = CPMenuBar()
        val fileMenu = menuBar.addMenu("File")

        if (allowNewDocument) {
            fileMenu.addAction(
                "New",
                "Meta+N",
                if (view.getDocument() != null) (Runnable {
                    val window = CPWindow()
                    setup(window, createView(window, newDocument()))
                }) else null
            )
        }

        fileMenu.addEllipsisAction("Open", "Meta+O", {
            openFileChooser(window)
        })

        fileMenu.addEllipsisAction("Open URL", "Meta+U", {
            val dialog = TextInputDialog("http://")
            dialog.setTitle("Open URL")
            dialog.setHeaderText(null)
            dialog.setContentText("URL:")

            val result = dialog.showAndWait()
            result.ifPresent(Consumer { url: String? ->
                try {
                    val document = openRemoteDocument(url, url, null)
                    showDocument(window, document)
                } catch (e: OpenDocumentException) {
                    Logging.instance.process(e)
                }
            })
        })

        // Lists the names from `state.getRecent()`. The cast is needed because
        // `OpenRecentUICommand` takes the application typed with `View<D>` rather than `V`.
        fileMenu.addMenu("Open Recent") { recentMenu ->
            for (documentState in state.getRecent()) {
                recentMenu.addAction(documentState.name, null, {
                    OpenRecentUICommand(this as DocumentBasedApplication<D, View<D>>, view, documentState).execute(null)
                })
            }
        }

        view.customizeFileOpen(fileMenu)

        fileMenu.addSeparator()

        // Save items appear only when `saveFileTypes` is non-null. Save As restricts the chooser
        // to those types and saves only if the user picks a file.
        if (saveFileTypes != null) {
            fileMenu.addAction(
                "Save",
                "Meta+S",
                if (view.getDocument() != null) (Runnable {
                    println("Action fired")
                    saveView(view)
                }) else null
            )
            fileMenu.addEllipsisAction(
                "Save As",
                "Meta+S",
                if (view.getDocument() != null) (Runnable {
                    val fileChooser = this.fileChooser
                    fileChooser!!.setTitle("Save File")
                    fileChooser.setFileTypes(*saveFileTypes!!)

                    val selectedFile = fileChooser.showSaveDialog(window)
                    if (selectedFile != null) {
                        saveView(view, selectedFile, null)
                    }
                }) else null
            )
            fileMenu.addSeparator()
        }

        view.customizeFileSave(fileMenu)

        // Runs the same `closeView` path as the window's close button.
        fileMenu.addAction("Close", "Meta+C", if (view.getDocument() != null) (Runnable { closeView(view) }) else null)

        view.customizeMenuBar(menuBar)
        return menuBar
    }


    /**
     * The bar starts empty, and any content comes from the view's `customizeStatusBar`.
     */
    fun createStatusBar(window: Stage, view: V): CPStatusBar {
        val statusBar = CPStatusBar()
        view.customizeStatusBar(statusBar)
        return statusBar
    }

    override fun runAsyncUIThread(command: Command) {
        // Queues the command on the JavaFX application thread and returns at once.
        Platform.runLater({
            command.execute()
        })
    }

    override fun runAsyncBackground(command: Command) {
        // Each call starts a new thread, and no result or error is handed back.
        val thread = Thread({
            command.execute()
        })
        thread.start()
    }

    override fun <C : Command?, R> runAsyncBackground(command: C?, callback: DocumentBasedApplication.Callback<C?, R?>?) {
        // The callback runs on the same background thread right after the command, not on the UI
        // thread, and both must be non-null.
        val thread = Thread({
            command!!.execute()
            callback!!.execute(command)
        })
        thread.start()
    }

    override fun <C : FutureCommand<R>?, R> runAsyncFuture(command: FutureCommand<R>?): Future<R>? {
        // Wraps the command in a `FutureTask` on its own thread. The returned `Future` delegates
        // to it, so `get` blocks until completion and rethrows a failure wrapped in
        // `ExecutionException`.
        val callable: Callable<R> = Callable<R>({
            command!!.execute()
        })

        val future = FutureTask<R>(callable)
        val thread = Thread(future)
        thread.start()

        return object : Future<R> {
            override fun get(): R {
                return future.get()
            }

            override fun isDone(): Boolean {
                return future.isDone
            }

            override fun isCancelled(): Boolean {
                return future.isCancelled
            }

            override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
                return future.cancel(mayInterruptIfRunning)
            }
        }
    }

    override fun closeView(view: V?) {
        // The view is closed first, then its window is looked up and removed from `state`. With
        // two windows open, closing one just closes it. Closing the last one with a document and
        // `exitOnClose` false resets it to an empty drop view, and closing that empty view fires
        // closing and exits with status 0.
        if (view != null) {
            view.close()
        }
        val window: CPWindow? = state.getWindow(view)
        state.remove(window)
        if (!state.isEmpty) {
            window!!.getWindow().close()
        } else {
            if (!exitOnClose && view != null && view.getDocument() != null) {
                setup(window, createView(window, null))
            } else {
                window!!.getWindow().close()
                state.triggerClosing()
                System.exit(0)
            }
        }
    }

    private fun openFileChooser(window: CPWindow) {
        val fileChooser = this.fileChooser
        fileChooser!!.setTitle("Open File")
        // `openFileTypes` is spread into the chooser, and a chosen file opens through
        // `showDocument` in a new window. A failure to open is logged rather than thrown.
        fileChooser.setFileTypes(*openFileTypes)

        val selectedFile = fileChooser.showOpenDialog(window)
        if (selectedFile != null) {
            try {
                val document = openLocalDocument(selectedFile, null, null)
                showDocument(window, document)
            } catch (e: OpenDocumentException) {
                Logging.instance.process(e)
            }
        }
    }

    /**
     * Called once through the lazy `globalProperties` getter.
     */
    protected fun createGlobalProperties(): DocumentBasedApplicationProperties {
        return GlobalDocumentBasedApplicationProperties()
    }
}
