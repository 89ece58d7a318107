package example

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import javafx.application.Platform

private val toolkit by lazy {
    Platform.startup {}
    // Without this, hiding the last window after a test would end JavaFX.
    Platform.setImplicitExit(false)
}

/* Runs the block on the JavaFX thread, starting JavaFX the first time, and answers its result */
fun <T> fx(block: () -> T): T {
    toolkit
    if (Platform.isFxApplicationThread()) {
        // Waiting for runLater here would block the very thread that must run it.
        return block()
    }
    val task = FutureTask(Callable(block))
    Platform.runLater(task)
    return task.get(10, TimeUnit.SECONDS)
}

/* Waits until the condition holds on the JavaFX thread */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!fx(condition)) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
