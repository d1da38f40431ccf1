/*
 * Debounces search typing: each text change stores the query on the fragment, cancels the pending
 * search and posts a SearchQueryRunnable two seconds later on the current thread's looper.
 * Submitting only clears focus from the search view.
 */
package com.app.radio.fragments

import android.os.Handler
import android.os.Looper
import com.app.radio.R
import com.app.radio.models.Song
import com.app.radio.ui.materialsearchview.MaterialSearchView
import java.util.concurrent.atomic.AtomicReference

public class MusicFragmentSetOnQueryTextListenerClosure(val fragment: MusicFragment, val handler: AtomicReference<Handler?>, val songs: ArrayList<Song>) : MaterialSearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(value: String?): Boolean {
        fragment.view!!.findViewById<MaterialSearchView>(R.id.musicSearch).clearFocus()
        return true
    }

    override fun onQueryTextChange(value: String?): Boolean {
        fragment.songTitle = value
        // Debounce: drop any pending search before scheduling a new one
        handler.get()!!.removeCallbacksAndMessages(null)
        val runnable = SearchQueryRunnable(this, value)
        // Storing the new handler in the shared reference lets the next change cancel this post.
        handler.set(Handler(Looper.myLooper()!!))
        handler.get()?.postDelayed(runnable, 2000)
        return true
    }
}
