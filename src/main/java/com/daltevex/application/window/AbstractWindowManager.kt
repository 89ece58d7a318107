/*
 * Base class for window managers that adds nothing to CPWindowManager.
 */
package com.daltevex.application.window

abstract class AbstractWindowManager<V> : CPWindowManager<V>
