/*
 * Checks favourites through the player's heart button. A station or a song hearted there appears
 * in the lists of FavoriteFragment. A tap in those lists replays it with a favourite channel type,
 * and a second heart removes the station again. For the song, the test also checks the flag saved
 * in the database and the text that the player's share action sends.
 */
package com.app.radio

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.FavoriteFragment
import com.app.radio.manager.PlayerManager
import com.app.radio.sync.DB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    @Test
    fun thePlayersHeartListsTheStationInFavoritesWhichReplaysItAndTheHeartAgainRemovesIt() {
        val home = AppHost.launch()
        val player = AppHost.play(home, "Radio Van")
        val favorites = AppHost.fragment<FavoriteFragment>(home).requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView)

        player.findViewById<View>(R.id.favorite).performClick()
        // The one favourite station gives two texts: its name and its description.
        AppHost.waitFor("the favourite station") { AppHost.texts(favorites) == listOf("Radio Van", "Pop and news") }

        // Moving to another station first means the later tap proves that the favourites list
        // starts playback, rather than the player merely still playing Radio Van.
        player.findViewById<View>(R.id.forward).performClick()
        AppHost.waitFor("the next station") { PlayerManager.getChannel()?.name == "Public Radio" }
        AppHost.tap(favorites, "Radio Van")
        AppHost.waitFor("the favourite to play") {
            PlayerManager.getChannel()?.name == "Radio Van" && PlayerManager.playerStatus() == PlayerStatus.IN_PLAY
        }
        // Playing from the favourites list sets the type to FAVORITE_CHANNEL, not the type of the
        // list the station was first found in.
        assertEquals(ChannelType.FAVORITE_CHANNEL, PlayerManager.getChannelType())

        // Radio Van is playing again, so this heart acts on it and removes it, which empties the
        // list.
        player.findViewById<View>(R.id.favorite).performClick()
        AppHost.waitFor("the favourite to go") { AppHost.texts(favorites).isEmpty() }
    }

    @Test
    fun aPlayingSongsHeartListsItInTheMusicSectionWhoseReplayIsSharedByArtistAndTitle() {
        val home = AppHost.launch()
        val player = AppHost.playSong(home, "Dle Yaman")

        player.findViewById<View>(R.id.favorite).performClick()

        val favorites = AppHost.fragment<FavoriteFragment>(home).requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView)
        AppHost.waitFor("the favourite song") { AppHost.texts(favorites).contains("Dle Yaman") }
        // The flag must be saved in the song table, not only shown in the list; it is read back
        // here by the song's id.
        assertEquals(true, DB.sharedInsance().daoSession.songDao.load(45L).isFavorite)

        AppHost.tap(favorites, "Dle Yaman")
        assertEquals(ChannelType.FAVORITE_MUSIC, PlayerManager.getChannelType())
        // Sharing shows options in the home window. Tapping one starts an intent whose "text"
        // query parameter is the artist followed by the title.
        player.findViewById<View>(R.id.shareRadio).performClick()
        AppHost.idle()
        AppHost.tap(home.window.decorView, "Twitter")
        assertEquals("Armenia Choir Dle Yaman", shadowOf(home).nextStartedActivity.data!!.getQueryParameter("text"))
    }
}
