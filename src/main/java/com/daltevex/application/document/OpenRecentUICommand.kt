/*
 * A UI command, labelled from the view's open-URL property, that reopens a remembered document. On
 * execute it creates a new window, opens the document by its stored name and URL, then builds a
 * view for it and sets it up in that window.
 */
package com.daltevex.application.document

import com.daltevex.application.properties.DocumentBasedApplicationProperties
import com.daltevex.common.command.AbstractUICommand
import com.daltevex.common.logging.Logging
import com.daltevex.common.properties.MutableProperty

class OpenRecentUICommand<D : Document>(
    private val application: DocumentBasedApplication<D, View<D>>,
    view: View<D>,
    val documentState: DocumentState,
) : AbstractUICommand(
    view.properties.getProperty(DocumentBasedApplicationProperties.ACTION_OPENURL_LABEL) as MutableProperty<String?>,
) {
    override fun execute(source: Any?) {
        if (documentState != null) {
            val window = application.createWindow()
            try {
                val document = application.openRemoteDocument(documentState.name, documentState.url, null)
                application.setup(window, application.createView(window, document))
            } catch (e: OpenDocumentException) {
                Logging.instance.process(e)
            }
        }
    }
}
