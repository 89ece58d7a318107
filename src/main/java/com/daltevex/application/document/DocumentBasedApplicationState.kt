/*
 * Keeps a two-way pairing between views and windows and a most-recent-first list of document
 * states, and notifies registered listeners. add() first drops any pairing held by either the view
 * or the window, so each window maps to one view and each view to one window. It then moves the
 * view's document to the front of the recent list and fires recentChanged to every listener.
 */
package com.daltevex.application.document

import org.mkui.window.CPWindow

class DocumentBasedApplicationState<D : Document, V : View<D>>(urls: Array<String>? = null) {
    private val viewWindow: MutableMap<V?, CPWindow?> = HashMap() // a map of views to windows
    private val windowView: MutableMap<CPWindow?, V?> = HashMap() // a map of windows to views
    private val recent: ArrayDeque<DocumentState> = ArrayDeque(10) // recently opened documents, most recent first
    private val listeners = mutableListOf<Listener?>()

    /**
     * Constructor URLs seed the recent list in the given order, skipping repeats; for example
     * ["a", "b", "a"] yields states for a then b.
     */
    init {
        if (urls != null) {
            val s = HashSet<String>(urls.size)
            for (url in urls) {
                if (!s.contains(url)) {
                    s.add(url)
                    recent.addLast(DocumentState(url))
                }
            }
        }
    }

    val windows: Iterable<Any?>
        get() = windowView.keys

    val views: Iterable<V?>
        get() = viewWindow.keys

    fun getView(window: CPWindow?) = windowView[window]

    fun getWindow(view: V?) = viewWindow[view]

    fun add(window: CPWindow?, view: V?) {
        // Unlinking the old partner of both sides keeps the two maps inverse; if W1 shows V1 and
        // V2 is added to W1, V1's entries disappear.
        val w = getWindow(view)
        val v = getView(window)
        remove(v)
        remove(w)
        remove(view)
        remove(window)
        viewWindow[view] = window
        windowView[window] = view

        // update recently opened document URLs
        view!!.document?.let {
            // Dropping any older entry with the same URL keeps each document once in the list, now
            // at the front.
            recent.removeAll { documentState -> documentState.url == it.documentState!!.url }
            recent.addFirst(it.documentState!!)
            triggerRecentChanged()
        }
    }

    fun remove(window: CPWindow?) {
        // Both maps lose the pair, so views and windows stay in step with each other.
        val view = windowView[window]
        windowView.remove(window)
        viewWindow.remove(view)
    }

    fun remove(view: V?) {
        val window = viewWindow[view]
        windowView.remove(window)
        viewWindow.remove(view)
    }

    val isEmpty: Boolean
        get() = windowView.isEmpty()

    fun getRecent(): Array<DocumentState> = recent.toTypedArray()

    val recentURLs: Array<String?>?
        get() {
            // URLs come out in the recent list's order, most recent first.
            val urls = arrayOfNulls<String>(recent.size)
            var i = 0
            for (documentState in recent) {
                urls[i++] = documentState.url
            }
            return urls
        }

    fun triggerRecentChanged() {
        // Listeners are called in the order they were added.
        listeners.forEach { listener: Listener? -> listener!!.recentChanged() }
    }

    fun triggerClosing() {
        listeners.forEach { listener: Listener? -> listener!!.closing() }
    }

    fun addListener(listener: Listener?) {
        listeners.add(listener)
    }

    interface Listener {
        fun recentChanged()
        fun closing()
    }
}
