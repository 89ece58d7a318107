/*
 * A command executed with a source object, which may be null.
 */
package com.daltevex.common.command

interface UICommand {
    fun execute(source: Any?)
}
