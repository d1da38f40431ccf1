/*
 * Checks the media notification posted while a station plays: its title, its Previous/Pause/Next
 * actions, its content intent and what dismissing it does. notification reads the last
 * notification from the shadow NotificationManager. tapAction waits until the notification stops
 * changing and then sends the PendingIntent of one action. After each action the tests wait on
 * PlayerManager's state or on the notification, since both change asynchronously.
 */
package com.app.radio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.CountryFragment
import com.app.radio.manager.PlayerManager
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The media notification of NotificationService: what it shows, its actions, and dismissing it. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    /**
     * lastOrNull answers null until anything is posted, and the waits on notification() != null
     * rely on that.
     */
    private fun notification(): Notification? = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .allNotifications.lastOrNull()

    /**
     * Both checks must hold: the right name while the player is still buffering does not count as
     * playing.
     */
    private fun playing(name: String) = PlayerManager.getChannel()?.name == name && PlayerManager.playerStatus() == PlayerStatus.IN_PLAY

    /**
     * Taps the action once the service has stopped rebuilding the notification: each rebuild re-registers its
     * receiver from a worker thread, and a broadcast sent in between would find no receiver.
     */
    private fun tapAction(title: String) {
        // shown keeps the last notification object seen. Objects are compared by identity, so a
        // rebuild counts as a change even when its content is unchanged.
        var shown = notification()
        var unchanged = 0
        AppHost.waitFor("the notification to settle") {
            val now = notification()
            if (now === shown) unchanged++ else { shown = now; unchanged = 0 }
            // Fifty checks in a row that see the same object count as settled; any change resets
            // the count to 0.
            unchanged >= 50
        }
        // first throws when no action has that title, which fails the test.
        notification()!!.actions.first { it.title == title }.actionIntent.send()
        AppHost.idle()
    }

    @Test
    fun playbackShowsTheMediaNotificationWhoseActionsControlIt() {
        val home = AppHost.launch()
        AppHost.play(home, "Radio Van")
        AppHost.waitFor("the notification") { notification() != null }
        assertEquals("Radio Van", notification()!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Previous", "Pause", "Next"), notification()!!.actions.map { it.title.toString() })

        // the user controls it from outside the app
        AppHost.controller.pause().stop()
        tapAction("Next")
        AppHost.waitFor("the next station") { playing("Public Radio") }
        AppHost.waitFor("the notification of the next station") { notification()!!.extras.getString(Notification.EXTRA_TITLE) == "Public Radio" }
        // a tap on it opens the app on the station it shows
        assertEquals(PlayerManager.getChannel()!!.id, shadowOf(notification()!!.contentIntent).savedIntent.getLongExtra("id", -1))
        tapAction("Pause")
        // The pause has taken effect once tapAction has idled, so no wait is needed here. Only
        // afterwards does the action change to Play.
        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        AppHost.waitFor("the play action") { notification()!!.actions.any { it.title == "Play" } }
        tapAction("Play")
        AppHost.waitFor("Public Radio to play again") { playing("Public Radio") }
        tapAction("Previous")
        AppHost.waitFor("the previous station") { playing("Radio Van") }
    }

    @Test
    fun dismissingTheNotificationWhileTheStationBuffersKeepsItStopped() {
        val home = AppHost.launch()
        val country = AppHost.fragment<CountryFragment>(home).requireView()
        AppHost.waitFor("the Country list") { AppHost.texts(country).isNotEmpty() }
        // A one-second server delay keeps the stream buffering long enough to dismiss the
        // notification before playback starts. The finally block resets the delay even when an
        // assertion fails.
        AppHost.server.delay = 1000
        try {
            AppHost.tap(country, "Radio Van")
            AppHost.waitFor("the notification") { notification() != null }
            assertEquals(Player.STATE_BUFFERING, PlayerManager.exoPlayer!!.playbackState)

            notification()!!.deleteIntent.send()
            // Two seconds let the delayed stream arrive, and its arrival must not restart playback
            // after the dismissal.
            AppHost.runFor(2000)
        } finally {
            AppHost.server.delay = 0
        }

        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        // playWhenReady false shows that the player itself stays stopped, not only the app's
        // status.
        assertEquals(false, PlayerManager.exoPlayer!!.playWhenReady)
    }

    @Test
    fun dismissingTheNotificationStopsPlayback() {
        val home = AppHost.launch()
        AppHost.play(home, "Radio Van")
        AppHost.waitFor("the notification") { notification() != null }

        notification()!!.deleteIntent.send()
        AppHost.idle()

        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        assertEquals(false, PlayerManager.exoPlayer!!.playWhenReady)
    }
}
