/*
 * A document exposes its DocumentState, which records where it came from.
 */
package com.daltevex.application.document;

public interface Document {
    DocumentState getDocumentState();
}
