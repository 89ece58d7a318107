/*
 * Checks that MutableProperty notifies its listeners and that local properties share the global
 * ones.
 */
package com.daltevex.application.properties

import com.daltevex.application.properties.DocumentBasedApplicationProperties.Companion.ACTION_OPENURL_LABEL
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyEvent
import com.daltevex.common.properties.PropertyListener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class PropertiesTest {
    @Test
    fun `a mutable property tells its listeners each new value`() {
        val property = MutableProperty("a")
        val told = mutableListOf<String>()
        property.addPropertyListener(object : PropertyListener<String> {
            override fun propertyChanged(event: PropertyEvent<String>) {
                told.add(event.newValue)
            }
        })
        property.value = "b"
        property.value = "c"
        // Only sets are reported, in order, so the initial "a" is never heard.
        assertEquals(listOf("b", "c"), told)
    }

    @Test
    fun `local properties answer from the global ones`() {
        val global = GlobalDocumentBasedApplicationProperties()
        // ACTION_OPENURL_LABEL is the one key the global map holds.
        val label = LocalDocumentBasedApplicationProperties(global).getProperty(ACTION_OPENURL_LABEL)
        // The very same property instance comes back, so a change to the global label shows
        // through every view's local properties.
        assertSame(global.getProperty(ACTION_OPENURL_LABEL), label)
        assertEquals("Open URL", label!!.value)
    }
}
