/*
 * Called with each new value of the property it listens to.
 */
package com.daltevex.common.properties

interface PropertyListener<T> {
    fun propertyChanged(event: PropertyEvent<T>)
}
