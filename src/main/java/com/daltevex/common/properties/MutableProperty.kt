/*
 * Holds a value. Each set stores the value first, so listeners that read it see the new one, then
 * tells every listener in the order they were added, even when the new value is the same.
 */
package com.daltevex.common.properties

class MutableProperty<T>(value: T) {
    private val listeners = mutableListOf<PropertyListener<T>>()

    /* Setting the value tells every listener */
    var value: T = value
        set(value) {
            field = value
            val event = PropertyEvent(value)
            listeners.forEach { it.propertyChanged(event) }
        }

    fun addPropertyListener(listener: PropertyListener<T>) {
        listeners.add(listener)
    }
}
