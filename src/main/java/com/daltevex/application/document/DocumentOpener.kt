/*
 * Produces a document for a window on the caller's behalf.
 */
package com.daltevex.application.document

import org.mkui.window.CPWindow

interface DocumentOpener<D> {
    fun openDocument(window: CPWindow?): D
}
