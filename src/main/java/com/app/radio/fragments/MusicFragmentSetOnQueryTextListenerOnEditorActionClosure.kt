/*
 * Runs a search when the keyboard's search key is pressed. The song fetch runs in a background
 * coroutine, and the method returns at once.
 */
package com.app.radio.fragments

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.app.radio.models.Song
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class MusicFragmentSetOnQueryTextListenerOnEditorActionClosure(val fragment: MusicFragment, val songs: ArrayList<Song>) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                GlobalScope.launch {

                    // Null or empty queries are skipped, so no fetch is started.
                    if (fragment.songTitle != null && fragment.songTitle!!.isNotEmpty())
                        fragment.retrieveSongs(songs, fragment.songTitle)

                }


                // Returning true consumes the search action; any other action returns false so
                // default handling applies.
                return true
            }

            else -> false
        }
    }

}
