/*
 * A command run for the value it returns.
 */
package com.daltevex.common.command

interface FutureCommand<R> {
    fun execute(): R
}
