package com.daltevex.application.properties

import com.daltevex.common.properties.MutableProperty

/* The labels that every window of the application shares */
class GlobalDocumentBasedApplicationProperties : DocumentBasedApplicationProperties {
    /**
     * Each instance has its own properties; locals made from it share them, so changes reach every
     * window.
     */
    private val properties = mapOf(
        DocumentBasedApplicationProperties.ACTION_OPENURL_LABEL to MutableProperty<String?>("Open URL"),
    )

    override fun getProperty(key: String) = properties[key]
}
