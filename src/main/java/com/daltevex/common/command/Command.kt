/*
 * A command run for its effect, returning nothing.
 */
package com.daltevex.common.command

interface Command {
    fun execute()
}
