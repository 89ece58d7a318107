package com.daltevex.application.properties

/* The properties of one view, answered from the global ones */
class LocalDocumentBasedApplicationProperties(private val global: DocumentBasedApplicationProperties) :
    DocumentBasedApplicationProperties {
    /**
     * Hands out the same property object, so setting it changes the global one.
     */
    override fun getProperty(key: String) = global.getProperty(key)
}
