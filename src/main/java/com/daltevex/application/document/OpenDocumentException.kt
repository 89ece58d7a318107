/*
 * Wraps the failure, such as an IOException, that stopped a document opening.
 */
package com.daltevex.application.document

class OpenDocumentException(cause: Throwable) : Exception(cause)
