/*
 * Looks properties up by string key; ACTION_OPENURL_LABEL names the Open URL action's label.
 */
package com.daltevex.application.properties

import com.daltevex.common.properties.MutableProperty

interface DocumentBasedApplicationProperties {
    fun getProperty(key: String): MutableProperty<*>?

    companion object {
        const val ACTION_OPENURL_LABEL = "action.openurl.label"
    }
}
