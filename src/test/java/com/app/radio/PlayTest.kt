/*
 * Drives PlayerManager through the UI and checks its status. A tapped station goes IN_PROGRESS
 * then IN_PLAY, and the player fragment's controls pause, resume and move between stations. A
 * stream the server lacks ends IN_ERROR, a finished episode advances to the next, and a pause
 * survives a rebuild of the screen. Most checks wait on PlayerManager instead of asserting at
 * once, since playback runs on ExoPlayer's threads. playEpisode chains the podcast screens and
 * waits for each list before tapping it.
 */
package com.app.radio

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ChannelsHorizontalAdapter
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.ChannelsFragment
import com.app.radio.fragments.CountryFragment
import com.app.radio.fragments.PodcastFragment
import com.app.radio.fragments.SubcategoriesFragment
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Channel
import com.app.radio.sync.DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player: streams from the replacement server, its controls, the now-playing text, errors and the end of a stream. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {

    /**
     * Requires both the name and IN_PLAY, so a station that is still buffering does not count as
     * playing.
     */
    private fun playing(name: String) = PlayerManager.getChannel()?.name == name && PlayerManager.playerStatus() == PlayerStatus.IN_PLAY

    @Test
    fun aTappedStationPlaysAndThePlayerControlsIt() {
        val home = AppHost.launch()
        val country = AppHost.fragment<CountryFragment>(home).requireView()
        AppHost.waitFor("the Country list") { AppHost.texts(country).isNotEmpty() }
        val states = ArrayList<PlayerStatus>()
        // thenIdle = false lets the wait below record the states from right after the tap.
        AppHost.tap(country, "Radio Van", thenIdle = false)
        AppHost.waitFor("Radio Van to play") {
            // Only changes are appended, so states ends up as the sequence of distinct statuses,
            // here IN_PROGRESS then IN_PLAY with nothing in between.
            PlayerManager.playerStatus().let { if (states.lastOrNull() != it) states.add(it) }
            playing("Radio Van")
        }
        assertEquals(listOf(PlayerStatus.IN_PROGRESS, PlayerStatus.IN_PLAY), states)
        val player = AppHost.fragment<com.app.radio.fragments.PlayerFragment>(home).requireView()
        assertEquals("Radio Van", player.findViewById<TextView>(R.id.channelTitle).text.toString())
        // The position must grow over one second of running, which requires audio to be consumed
        // at the pace of the clock.
        val position = PlayerManager.exoPlayer!!.currentPosition
        AppHost.runFor(1000)
        assertTrue(PlayerManager.exoPlayer!!.currentPosition > position)

        player.findViewById<View>(R.id.pause).performClick()
        // A pause sets IN_STOP at once, with no wait. Resuming needs the wait below.
        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        player.findViewById<View>(R.id.play).performClick()
        AppHost.waitFor("Radio Van to play again") { playing("Radio Van") }

        player.findViewById<View>(R.id.forward).performClick()
        AppHost.waitFor("the next station") { playing("Public Radio") }
        // the timer's first tick reads the stream's ICY title
        AppHost.waitFor("the now-playing text") { player.findViewById<TextView>(R.id.description).text.toString() == "Public Radio News" }
        player.findViewById<View>(R.id.backward).performClick()
        AppHost.waitFor("the previous station") { playing("Radio Van") }
        // each station change lets go of the player it replaces
        AppHost.waitFor("one player") { Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" } == 1 }
    }

    @Test
    fun aStreamThatFailsPutsThePlayerInError() {
        val home = AppHost.launch()
        val country = AppHost.fragment<CountryFragment>(home).requireView()
        AppHost.waitFor("the Country list") { AppHost.texts(country).isNotEmpty() }
        val channelDao = DB.sharedInsance().daoSession.channelDao
        // the station's stream is gone from the server
        channelDao.loadAll().first { it.name == "Radio Jan" }.apply { urlAddress = AppHost.server.url() + "/radio/999" }.also { channelDao.update(it) }

        AppHost.tap(country, "Radio Jan")

        AppHost.waitFor("the error") { PlayerManager.playerStatus() == PlayerStatus.IN_ERROR }
    }

    /** Opens the podcast genre, then the podcast, and plays the episode from its list. */
    private fun playEpisode(home: HomeActivity, genre: String, podcast: String, episode: String) {
        val podcasts = AppHost.fragment<PodcastFragment>(home).requireView()
        AppHost.waitFor("the podcast genres") { AppHost.texts(podcasts).isNotEmpty() }
        AppHost.tap(podcasts, genre)
        val podcastList = AppHost.fragment<SubcategoriesFragment>(home).requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView)
        AppHost.waitFor("the podcasts") { AppHost.texts(podcastList).isNotEmpty() }
        AppHost.tap(podcastList, podcast)
        val episodes = AppHost.fragment<ChannelsFragment>(home).requireView().findViewById<RecyclerView>(R.id.channelsRecyclerView)
        AppHost.waitFor("the episodes") { AppHost.texts(episodes).isNotEmpty() }
        AppHost.tap(episodes, episode)
        AppHost.waitFor("the episode to play") { playing(episode) }
    }

    @Test
    fun anEpisodeThatEndsAdvancesToTheNext() {
        val home = AppHost.launch()

        playEpisode(home, "Arts", "Armenian Stories", "Ararat")

        // each episode of the server lasts 3 s
        AppHost.waitFor("the next episode") { playing("Sevan") }
    }

    @Test
    fun aPausedStationStaysPausedWhenTheScreenIsRebuilt() {
        // AppHost.play returns the player fragment's view, whose pause button is clicked here.
        AppHost.play(AppHost.launch(), "Radio Van").findViewById<View>(R.id.pause).performClick()

        // changeConfiguration returns the rebuilt HomeActivity. The second of running gives a
        // rebuilt player the chance to resume, which it must not do.
        val home = AppHost.changeConfiguration()
        AppHost.runFor(1000)

        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        assertEquals(false, PlayerManager.exoPlayer!!.playWhenReady)
        assertEquals(View.VISIBLE, AppHost.fragment<com.app.radio.fragments.PlayerFragment>(home).requireView().findViewById<View>(R.id.pause).visibility)
    }

    @Test
    fun anEpisodeOfAnHourAndAHalfShowsItsHours() {
        val home = AppHost.launch()

        playEpisode(home, "Comedy", "Yerevan Jokes", "Taxi")

        val player = AppHost.fragment<com.app.radio.fragments.PlayerFragment>(home).requireView()
        // Ninety minutes must show as hours, minutes and seconds, each as two digits: "01:30:00".
        AppHost.waitFor("its length") { player.findViewById<TextView>(R.id.podcastDuration).text.toString() == "01:30:00" }
    }

    @Test
    fun aTappedTileOfTheStationStripReachesItsListener() {
        val home = AppHost.launch()
        // The adapter is built directly on one Channel, so the test covers only the click wiring
        // of the row at position 0.
        val station = Channel().apply { name = "Radio Van"; playerNumber = 0 }
        val adapter = ChannelsHorizontalAdapter(home, listOf(station))
        var tapped: Any? = null
        adapter.setRecycleViewClickListener { _, item -> tapped = item }

        val holder = adapter.createViewHolder(FrameLayout(home), 0)
        adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()

        // The listener must receive the very Channel that was bound at that position.
        assertEquals(station, tapped)
    }
}
