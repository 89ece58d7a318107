/*
 * Logs each throwable at SEVERE, with its message, to the com.daltevex logger through the shared
 * instance.
 */
package com.daltevex.common.logging

import java.util.logging.Level
import java.util.logging.Logger

class Logging {
    private val logger = Logger.getLogger("com.daltevex")

    fun process(throwable: Throwable) {
        logger.log(Level.SEVERE, throwable.message, throwable)
    }

    companion object {
        val instance = Logging()
    }
}
