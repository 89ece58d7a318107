/*
 * Runs the text application end to end on the JavaFX thread through fx and waitFor. Windows are
 * found by title, and their parts are read from the BorderPane that CPWindow builds: menu bar on
 * top, content in the centre, status bar below. Records logged to com.daltevex, the logger Logging
 * uses, are collected in errors, so tests can check failures that never reach the caller.
 */
package example

import com.daltevex.application.document.DocumentBasedApplication
import com.daltevex.application.document.DocumentBasedApplicationState
import com.daltevex.application.document.DocumentOpener
import com.daltevex.application.document.OpenDocumentException
import com.daltevex.application.file.CPFileChooser
import com.daltevex.application.window.JavaFXMFIWindowManager
import com.daltevex.common.command.Command
import com.daltevex.common.command.FutureCommand
import com.daltevex.common.file.CPFile
import com.daltevex.common.file.FileType
import com.sun.javafx.application.ParametersImpl
import com.sun.javafx.scene.input.DragboardHelper
import com.sun.javafx.tk.Toolkit
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.security.Permission
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javafx.application.Platform
import javafx.event.Event
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.Label
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.TextArea
import javafx.scene.control.TextField
import javafx.scene.input.DataFormat
import javafx.scene.input.DragEvent
import javafx.scene.input.TransferMode
import javafx.scene.layout.BorderPane
import javafx.scene.layout.HBox
import javafx.scene.layout.VBox
import javafx.stage.Stage
import javafx.stage.Window
import javafx.stage.WindowEvent
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.mkui.component.CPComponent
import org.mkui.window.CPWindow

/* The jobs of the example application, as the framework joins it */
class TextApplicationTest {
    /**
     * JUnit sets dir before each test runs, so a and b are lazy: they are written on first use,
     * once dir holds the new directory.
     */
    @TempDir
    lateinit var dir: File
    private val a by lazy { File(dir, "a.csv").apply { writeText("name,value\napple,1") } }
    private val b by lazy { File(dir, "b.csv").apply { writeText("x,y") } }
    private val errors = mutableListOf<LogRecord>()
    private val logger = Logger.getLogger("com.daltevex")
    private val handler = object : Handler() {
        override fun publish(record: LogRecord) {
            errors.add(record)
        }

        override fun flush() {}
        override fun close() {}
    }

    /**
     * JUnit makes a new instance for each test, so each test adds its own handler here and removes
     * it in closeWindows.
     */
    init {
        logger.addHandler(handler)
    }

    @AfterEach
    fun closeWindows() {
        logger.removeHandler(handler)
        // The list is copied first, because hiding a window takes it out of Window.getWindows
        // during the iteration.
        fx { Window.getWindows().toList().forEach { it.hide() } }
    }

    /**
     * configure runs before start, so flags such as startWithNewDocument take effect. The
     * registered parameters give the application args as its command-line arguments, as
     * Application.launch would.
     */
    private fun start(vararg args: String, configure: (TextApplication) -> Unit = {}) = fx {
        val application = TextApplication()
        configure(application)
        ParametersImpl.registerParameters(application, ParametersImpl(arrayOf(*args)))
        application.start(Stage())
        application
    }

    private fun titles() = fx { Window.getWindows().filter { it.isShowing }.map { (it as Stage).title }.sorted() }
    private fun window(title: String) = fx { Window.getWindows().map { it as Stage }.single { it.title == title } }
    private val Stage.root get() = scene.root as BorderPane
    private val Stage.text get() = (root.center as TextArea).text
    private val Stage.status get() = (root.bottom as HBox).children[0] as Label
    private val Stage.fileMenu get() = (root.top as MenuBar).menus[0]
    /**
     * Fires the first File menu item with exactly this label, so labels that end in an ellipsis
     * need the dots.
     */
    private fun Stage.choose(label: String) = fx { fileMenu.items.first { it.text == label }.fire() }
    /**
     * A null window leaves showDocument to choose one: the empty window if there is one, otherwise
     * a new window, as a later test expects.
     */
    private fun TextApplication.open(file: File) = fx { showDocument(null, openLocalDocument(CPFile(file), null, null)) }

    @Test
    fun `starts with a file`() {
        // The title "Text - a.csv" joins the application name with the name DocumentState takes
        // from the file: URL's last segment.
        start(a.path)
        val window = window("Text - a.csv")
        assertEquals(a.readText(), fx { window.text })
        assertEquals("2 lines", fx { window.status.text })
    }

    @Test
    fun `starts with an http URL, and Open URL opens one and logs one that can't be read`() {
        // Port 0 lets the system choose a free loopback port, and server.address.port gives the
        // one chosen.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/b.csv") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write("x,y".toByteArray()) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        try {
            start(url + "b.csv")
            assertEquals("x,y", fx { window("Text - b.csv").text })

            start(a.path)
            openURL(window("Text - a.csv"), url + "b.csv")
            waitFor { titles() == listOf("Text - a.csv", "Text - b.csv", "Text - b.csv") }
            // Only /b.csv has a handler, so missing.csv gets the server's 404, which reading the
            // URL turns into an IOException.
            openURL(window("Text - a.csv"), url + "missing.csv")
            // The failed open turns up in the log, and the window count stays at 3.
            waitFor { errors.any { it.thrown is OpenDocumentException } }
            assertEquals(3, titles().size)
        } finally {
            server.stop(0)
        }
    }

    /* Answers the Open URL dialog as a person would */
    private fun openURL(window: Stage, url: String) {
        // Fired with runLater, not fx, because fx would wait for the handler while the dialog may
        // still be open; waitFor then polls until the dialog shows.
        Platform.runLater { window.fileMenu.items.first { it.text == "Open URL..." }.fire() }
        waitFor { dialog() != null }
        fx {
            // lookup returns the first node matching .text-field, so the dialog is taken to hold a
            // single text field.
            val dialog = dialog()!!
            (dialog.lookup(".text-field") as TextField).text = url
            (dialog.lookupButton(ButtonType.OK) as Button).fire()
        }
    }

    /**
     * Searches every window's scene for a dialog-pane node. A failed lookup casts to null, so the
     * result stays null until a dialog is up.
     */
    private fun dialog() = Window.getWindows().firstNotNullOfOrNull { it.scene.root.lookup(".dialog-pane") as DialogPane? }

    @Test
    fun `starts with nothing, or with a new document`() {
        start()
        // With no arguments, the window shows a VBox, the drag-and-drop area, and its title is
        // just the application name.
        assertTrue(fx { window("Text").root.center is VBox })
        start { it.startWithNewDocument = true }
        assertEquals("", fx { window("Text - Untitled").text })
    }

    @Test
    fun `New opens a new window with an empty document`() {
        start(a.path)
        window("Text - a.csv").choose("New")
        assertEquals("", fx { window("Text - Untitled").text })
    }

    @Test
    fun `an opened file goes to the empty window, or to a new one when none is empty`() {
        val application = start()
        // The empty starting window takes a.csv, which leaves no empty window, so b.csv gets a new
        // one.
        application.open(a)
        assertEquals(listOf("Text - a.csv"), titles())
        application.open(b)
        assertEquals(listOf("Text - a.csv", "Text - b.csv"), titles())
    }

    @Test
    fun `Save writes the text back to the file, Save As to the chosen one`() {
        val application = start(a.path)
        val window = window("Text - a.csv")
        // Edits go into the TextArea, and Save writes those, not the text read when the file was
        // opened.
        fx { (window.root.center as TextArea).text = "changed" }
        window.choose("Save")
        assertEquals("changed", a.readText())
        val copy = File(dir, "copy.csv")
        fx { application.saveView(application.getApplicationState().views.first()!!, CPFile(copy), null) }
        assertEquals("changed", copy.readText())

        window.choose("New")
        // The url "Untitled" isn't an absolute URI, so File(URI) throws IllegalArgumentException
        // inside the menu action, and fx's FutureTask rethrows it wrapped in ExecutionException.
        assertThrows(ExecutionException::class.java) { window("Text - Untitled").choose("Save") } // it has no file yet
    }

    @Test
    fun `Close and the close button close a window, and the last one goes back to drag and drop`() {
        start(a.path)
        window("Text - a.csv").choose("New")
        window("Text - Untitled").choose("Close")
        assertEquals(listOf("Text - a.csv"), titles())
        val window = window("Text - a.csv")
        // A close request on the last document window, as from the title-bar button, keeps the
        // window but empties it back to the VBox titled Text.
        fx { window.fireEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)) }
        assertEquals(listOf("Text"), titles())
        assertTrue(fx { window.root.center is VBox })
    }

    @Test
    fun `dropped files open in the window, then in new windows lower and to the right`() {
        start()
        val window = window("Text")
        fx {
            // DragEvent needs a Dragboard, which has no public constructor, so one is made from
            // the toolkit's local clipboard through internal helpers.
            val dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard())
            dragboard.setContent(mapOf(DataFormat.FILES to listOf(a, b)))
            val event = DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0.0, 0.0, 0.0, 0.0, TransferMode.COPY, null, null, null)
            // a.csv and b.csv are dropped on the content node: a.csv fills this empty window and
            // b.csv opens a new one.
            Event.fireEvent(window.root.center, event)
        }
        assertEquals("Text - a.csv", fx { window.title })
        val second = window("Text - b.csv")
        // Each new window is offset 32 pixels right and down, so a window at x 100 puts the next
        // one at 132.
        assertEquals(window.x + 32, second.x)
        assertEquals(window.y + 32, second.y)
    }

    @Test
    fun `the status bar follows the view's status, and shows a component in the label's place`() {
        val application = start(a.path)
        val window = window("Text - a.csv")
        // The text now has three lines, so TextView's listener sets the status to "3 lines";
        // waitFor allows for the bar updating later.
        fx { (window.root.center as TextArea).text = "1\n2\n3" }
        waitFor { window.status.text == "3 lines" }

        val statusBar = fx { application.createStatusBar(window, application.getApplicationState().views.first()!!) }
        val button = Button("busy")
        statusBar.setStatusComponent(object : CPComponent {
            override val nativeComponent = button
        })
        val children = (statusBar.nativeComponent as HBox).children
        // The component takes the label's place: it is added to the HBox and the label, child 0,
        // is hidden. Passing null reverses both.
        waitFor { button in children && !children[0].isVisible }
        statusBar.setStatusComponent(null)
        waitFor { button !in children && children[0].isVisible }
    }

    @Test
    fun `Open Recent lists the recent documents, most recent first, and opens one again`() {
        val application = start(a.path)
        application.open(b)
        window("Text - b.csv").choose("Close")
        val menu = window("Text - a.csv").fileMenu
        val recent = fx {
            // Showing the menu fires ON_SHOWING, which rebuilds the Open Recent submenu through
            // CPMenu.addMenu; before that, the submenu has no items.
            menu.show()
            menu.hide()
            (menu.items.first { it.text == "Open Recent" } as Menu).items
        }
        // b.csv was opened last, so it comes first; each entry shows the last segment of its URL.
        assertEquals(listOf("b.csv", "a.csv"), fx { recent.map { it.text } })
        fx { recent[0].fire() }
        assertEquals("x,y", fx { window("Text - b.csv").text })
    }

    @Test
    fun `listeners hear that the application is closing when its last window closes`() {
        val application = start()
        var closing = false
        application.getApplicationState().addListener(object : DocumentBasedApplicationState.Listener {
            override fun recentChanged() {}

            override fun closing() {
                closing = true
            }
        })
        // checkExit throws, so the System.exit the application makes after its last window closes
        // raises SecurityException instead of ending the test JVM. checkPermission allows
        // everything else, including removing the manager afterwards.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(permission: Permission) {}

            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        try {
            assertThrows(ExecutionException::class.java) {
                fx { application.closeView(application.getApplicationState().views.first()) }
            }
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(closing)
    }

    @Test
    fun `the active window is the one with the focus`() {
        val manager = fx { JavaFXMFIWindowManager<TextView>(CPWindow(Stage()), TextApplication()) }
        val first = fx { manager.createWindow() }
        // Called from the test thread between the two createWindow calls, this clears the
        // manager's pending new window.
        manager.setNewWindow(null)
        val second = fx { manager.createWindow() }
        fx { first.window.show() }
        fx { second.window.requestFocus() }
        waitFor { manager.getActiveWindow() === second }
        fx { first.window.requestFocus() }
        waitFor { manager.getActiveWindow() === first }
    }

    @Test
    fun `the file chooser selects the chosen file type`() {
        val fileTypes = TextApplication().openFileTypes
        val fileChooser = CPFileChooser()
        fileChooser.setFileTypes(*fileTypes)
        fileChooser.setSelectedFileType(fileTypes[2])
        assertSame(fileTypes[2], fileChooser.getSelectedFileType())
    }

    @Test
    fun `commands run on the JavaFX thread, in the background, then their callback, and as futures`() {
        val application = TextApplication()
        val onJavaFXThread = CompletableFuture<Boolean>()
        application.runAsyncUIThread(object : Command {
            override fun execute() {
                onJavaFXThread.complete(Platform.isFxApplicationThread())
            }
        })
        // The command reports whether it ran on the JavaFX thread, and each check here waits up to
        // 10 seconds.
        assertTrue(onJavaFXThread.get(10, TimeUnit.SECONDS))

        val thread = CompletableFuture<Thread>()
        application.runAsyncBackground(object : Command {
            override fun execute() {
                thread.complete(Thread.currentThread())
            }
        })
        assertFalse(thread.get(10, TimeUnit.SECONDS) === Thread.currentThread())

        var executed = false
        val command = object : Command {
            override fun execute() {
                executed = true
            }
        }
        val callback = CompletableFuture<Boolean>()
        application.runAsyncBackground(command, object : DocumentBasedApplication.Callback<Command?, Unit?> {
            override fun execute(command: Command?) {
                // Completes with executed, so true shows that the callback ran after the command
                // did.
                callback.complete(executed)
            }
        })
        assertTrue(callback.get(10, TimeUnit.SECONDS))

        // runAsyncFuture needs explicit type arguments, because C can't be inferred from its
        // FutureCommand parameter.
        val future = application.runAsyncFuture<FutureCommand<Int>, Int>(object : FutureCommand<Int> {
            override fun execute() = 42
        })
        assertEquals(42, future!!.get())
    }

    @Test
    fun `openAndShowDocument shows the opened document, or logs the failure and closes the window`() {
        val application = start()
        fx {
            application.openAndShowDocument(application.createWindow(), object : DocumentOpener<TextDocument> {
                override fun openDocument(window: CPWindow?) = application.openLocalDocument(CPFile(a), null, null)
            }, null)
        }
        assertEquals(listOf("Text - a.csv"), titles())

        val window = fx { application.createWindow() }
        fx {
            application.openAndShowDocument(window, object : DocumentOpener<TextDocument> {
                // An opener that always fails: the error is logged, not thrown, and the window it
                // was given is closed.
                override fun openDocument(window: CPWindow?) = throw OpenDocumentException(IOException("unreadable"))
            }, null)
        }
        assertTrue(errors.any { it.thrown is OpenDocumentException })
        assertFalse(fx { window.window.isShowing })
    }
}
