package com.app.radio

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.fragments.MusicFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Music tab: songs scraped from the music site's search page. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {

    /** Types a search; the tab searches once typing has paused for two seconds. */
    private fun search(music: View, keyword: String) {
        AppHost.type(music.findViewById(R.id.musicSearch), keyword)
        // Moves the main looper's clock on by two seconds, so the delayed search runs with no real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** Starts the app; answers the Music tab once it lists the songs of its first search. */
    private fun musicTab(): View {
        val music = AppHost.fragment<MusicFragment>(AppHost.launch()).requireView()
        AppHost.waitFor("the country's songs") { AppHost.texts(music.findViewById(R.id.musicRecyclerView)).isNotEmpty() }
        return music
    }

    @Test
    fun theTabListsTheCountrysSongsThenANewSearchListsItsMatches() {
        val music = musicTab()
        val list = music.findViewById<RecyclerView>(R.id.musicRecyclerView)
        // A song row shows its title, then its artist.
        assertEquals(listOf("Dle Yaman", "Armenia Choir"), AppHost.texts(list))

        search(music, "siru")
        AppHost.waitFor("the search results") { AppHost.texts(list).contains("Sirusho") }

        // A new search replaces the earlier rows rather than adding to them.
        assertEquals(listOf("PreGomesh", "Sirusho"), AppHost.texts(list))
    }

    @Test
    fun aSearchWithNoMatchShowsThePanda() {
        val music = musicTab()
        val list = music.findViewById<RecyclerView>(R.id.musicRecyclerView)

        search(music, "nothing like this")
        // With no match, the list is emptied and the panda is shown in its place.
        AppHost.waitFor("the panda") { music.findViewById<View>(R.id.musicEmptyPanda).visibility == View.VISIBLE }

        assertEquals(emptyList<String>(), AppHost.texts(list))
    }
}
