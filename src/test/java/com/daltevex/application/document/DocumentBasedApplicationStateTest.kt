/*
 * Checks DocumentBasedApplicationState on the JavaFX thread: its pairing of windows with views,
 * and its list of recent documents.
 */
package com.daltevex.application.document

import example.TextDocument
import example.TextView
import example.fx
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.mkui.window.CPWindow

class DocumentBasedApplicationStateTest {
    /**
     * A null url gives a view with no document.
     */
    private fun view(url: String?) = TextView(url?.let { TextDocument(DocumentState(it), "") }, null)

    @Test
    fun `adding a window and a view replaces what either had, in both directions`() = fx {
        val state = DocumentBasedApplicationState<TextDocument, TextView>()
        val window = CPWindow(Stage())
        val other = CPWindow(Stage())
        val empty = view(null)
        val document = view("file:/a.csv")
        // The state keeps one view per window and one window per view. Adding a new partner drops
        // the old pairing, so empty loses its window, and window loses document once document
        // moves to other.
        state.add(window, empty)
        state.add(window, document)
        assertNull(state.getWindow(empty))
        assertSame(document, state.getView(window))
        state.add(other, document)
        assertNull(state.getView(window))
        assertSame(other, state.getWindow(document))
        state.remove(document)
        assertTrue(state.isEmpty)
    }

    @Test
    fun `recent documents come most recent first, without repeats, and listeners hear of it`() = fx {
        // Duplicates keep their first place, so a, b, a becomes a, b.
        val state = DocumentBasedApplicationState<TextDocument, TextView>(arrayOf("file:/a", "file:/b", "file:/a"))
        assertEquals(listOf("file:/a", "file:/b"), state.getRecent().map { it.url })
        var told = 0
        state.addListener(object : DocumentBasedApplicationState.Listener {
            override fun recentChanged() {
                told++
            }

            override fun closing() {}
        })
        // Adding a view for b moves b to the front and notifies the listener exactly once.
        state.add(CPWindow(Stage()), view("file:/b"))
        assertEquals(listOf("file:/b", "file:/a"), state.getRecent().map { it.url })
        assertEquals(1, told)
    }
}
