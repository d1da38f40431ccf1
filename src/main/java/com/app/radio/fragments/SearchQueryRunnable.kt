/*
 * Delayed task that the query listener posts: it launches a coroutine that fetches songs for the
 * captured query, skipping empty queries.
 */
package com.app.radio.fragments

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SearchQueryRunnable(val listener: MusicFragmentSetOnQueryTextListenerClosure, private val value: String?) :
    Runnable {
    override fun run() {
        GlobalScope.launch {
            if (value!!.isNotEmpty())
                listener.fragment.retrieveSongs(listener.songs, value)
        }
    }
}
