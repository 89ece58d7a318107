/*
 * Builds a plain-text application on JavaFXSDIDocumentBasedApplication. Documents are read from
 * files or URLs, and each is shown in a TextView whose TextArea holds the edits. Saving writes
 * that TextArea's text. Local files are read the same way as URLs, as file: URLs. The view
 * recomputes a line-count status on every edit and hands it to the status bar.
 */
package example

import com.daltevex.application.document.Document
import com.daltevex.application.document.DocumentState
import com.daltevex.application.document.OpenDocumentException
import com.daltevex.application.document.View
import com.daltevex.application.document.javafx.JavaFXSDIDocumentBasedApplication
import com.daltevex.application.properties.DocumentBasedApplicationProperties
import com.daltevex.application.status.CPStatusBar
import com.daltevex.common.file.CPFile
import com.daltevex.common.file.FileType
import com.daltevex.common.properties.MutableProperty
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import javafx.application.Application
import javafx.scene.control.TextArea
import org.mkui.component.CPComponent
import org.mkui.component.menu.CPMenu
import org.mkui.component.menu.CPMenuBar
import org.mkui.window.CPWindow

/* An example application on the framework: plain-text documents shown in a TextArea */
class TextApplication : JavaFXSDIDocumentBasedApplication<TextDocument, TextView>() {
    override val name = "Text"
    override val openFileTypes = arrayOf(
        FileType("CSV", "csv"),
        FileType("Tab-delimited", "tsv", "tab"),
        FileType("JSON", "json"),
        FileType("Text", "txt"),
    )
    /**
     * This is the same array, so Save offers exactly the four types Open does, and its being
     * non-null keeps the Save items.
     */
    override val saveFileTypes = openFileTypes

    init {
        allowNewDocument = true
    }

    override fun createView(window: CPWindow?, document: TextDocument?) = TextView(document, createLocalProperties())

    /**
     * The url is "Untitled", which holds no slash, so DocumentState.getName answers the whole
     * string.
     */
    override fun newDocument() = TextDocument(DocumentState("Untitled"), "")

    /**
     * A file such as /tmp/a.csv becomes the URL file:/tmp/a.csv, whose last segment, a.csv,
     * becomes the document's name.
     */
    override fun openLocalDocument(file: CPFile, fileType: FileType?, options: Any?) =
        openRemoteDocument(file.nativeFile.name, file.nativeFile.toURI().toString(), fileType)

    override fun openRemoteDocument(name: String?, url: String?, fileType: FileType?): TextDocument {
        try {
            // readText reads the whole stream as UTF-8. A malformed URL throws
            // MalformedURLException, which is an IOException, so it too becomes
            // OpenDocumentException.
            return TextDocument(DocumentState(url), URL(url).readText())
        } catch (e: IOException) {
            throw OpenDocumentException(e)
        }
    }

    /* Throws to the caller when the text can't be written, as for a new document or one read from a URL: they have no file */
    override fun saveView(view: TextView) {
        saveView(view, CPFile(File(URI(view.document!!.documentState.url))), null)
    }

    override fun saveView(view: TextView, file: CPFile, fileType: FileType?) {
        // Writes the TextArea's current text, not the document's loaded text, replacing the file's
        // contents as UTF-8; the file type is not used.
        file.nativeFile.writeText(view.textArea.text)
    }
}

class TextDocument(private val documentState: DocumentState, val text: String) : Document {
    override fun getDocumentState() = documentState
}

class TextView(private val document: TextDocument?, private val properties: DocumentBasedApplicationProperties?) :
    View<TextDocument> {
    val textArea = TextArea(document?.text ?: "")
    private val component = object : CPComponent {
        override val nativeComponent = textArea
    }
    private val status = MutableProperty(lines(textArea.text))

    init {
        textArea.textProperty().addListener { _, _, text -> status.value = lines(text) }
    }

    /**
     * String.lines splits on \n, \r\n and \r, so "name,value\napple,1" gives "2 lines" and an
     * empty text gives "1 lines".
     */
    private fun lines(text: String) = "${text.lines().size} lines"

    override fun getDocument() = document

    override fun getProperties() = properties

    override fun getNativeComponent() = component

    override fun close() {}

    override fun customizeWindow(window: CPWindow?) {}

    override fun customizeFileOpen(fileMenu: CPMenu?) {}

    override fun customizeFileSave(fileMenu: CPMenu?) {}

    override fun customizeMenuBar(menuBar: CPMenuBar?) {}

    override fun customizeStatusBar(statusBar: CPStatusBar) {
        statusBar.setStatus(status)
    }
}

fun main(args: Array<String>) {
    Application.launch(TextApplication::class.java, *args)
}
