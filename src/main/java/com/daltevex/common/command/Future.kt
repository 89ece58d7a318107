/*
 * The pending result of a command, which can be awaited or cancelled.
 */
package com.daltevex.common.command

interface Future<R> {
    fun get(): R
    fun isDone(): Boolean
    fun isCancelled(): Boolean
    fun cancel(mayInterruptIfRunning: Boolean): Boolean
}
