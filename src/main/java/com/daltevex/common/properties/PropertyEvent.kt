/*
 * Carries the value a property was just set to.
 */
package com.daltevex.common.properties

class PropertyEvent<T>(val newValue: T)
