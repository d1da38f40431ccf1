/*
 * Robolectric tests of the drawer's sleep timer and its "Sleep in" banner. startTenMinutes starts
 * a ten-minute timer, waits for the banner, then cancels SleepManager's private Timer through
 * reflection. After that only tickAMinute, which calls the private sleepCounter directly, moves
 * the count, so it must run after startTenMinutes. Renaming either private member breaks these
 * tests at run time, not at compile time.
 */
package com.app.radio

import android.view.View
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.SettingsDrawerFragment
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.SleepManager
import java.util.Timer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sleep timer from the drawer; its minutes are ticked by the test rather than waited for. */
@RunWith(RobolectricTestRunner::class)
class SleepTest {

    /**
     * Returns every matching text, so the list assertions also prove there is only one banner.
     */
    private fun sleepTexts(home: HomeActivity) = AppHost.texts(home.window.decorView).filter { it.startsWith("Sleep in") }

    /** Opens the drawer's sleep row and accepts the dialog's ten minutes; answers once the first minute shows. */
    private fun startTenMinutes(home: HomeActivity) {
        AppHost.fragment<SettingsDrawerFragment>(home).requireView().findViewById<View>(R.id.sleepEmptyView).performClick()
        AppHost.idle()
        (home.supportFragmentManager.findFragmentByTag("Sleep") as androidx.fragment.app.DialogFragment).requireView().findViewById<View>(R.id.ok).performClick()
        AppHost.waitFor("the first minute") { sleepTexts(home).isNotEmpty() }
        // the test ticks the minutes from here on
        SleepManager::class.java.getDeclaredField("sleepTimer").apply { isAccessible = true }.let { (it.get(SleepManager.sharedInstance()) as Timer).cancel() }
    }

    private fun tickAMinute() {
        // Each call runs one minute's step on the test thread, and idle() then lets the banner
        // update before it is read.
        SleepManager::class.java.getDeclaredMethod("sleepCounter").apply { isAccessible = true }.invoke(SleepManager.sharedInstance())
        AppHost.idle()
    }

    @Test
    fun theBannerCountsDownAndPlaybackPausesAtZero() {
        val home = AppHost.launch()
        AppHost.play(home, "Radio Van")

        startTenMinutes(home)
        assertEquals(listOf("Sleep in 10 min"), sleepTexts(home))
        tickAMinute()
        assertEquals(listOf("Sleep in 9 min"), sleepTexts(home))
        // One tick gave 9 and these eight more give 1; the tenth tick below reaches zero, which
        // pauses playback.
        repeat(8) { tickAMinute() }
        assertEquals(listOf("Sleep in 1 min"), sleepTexts(home))
        assertEquals(PlayerStatus.IN_PLAY, PlayerManager.playerStatus())

        tickAMinute()

        assertEquals(PlayerStatus.IN_STOP, PlayerManager.playerStatus())
        assertFalse(PlayerManager.exoPlayer!!.playWhenReady)
    }

    @Test
    fun theCancelButtonStopsTheTimer() {
        val home = AppHost.launch()
        val player = AppHost.play(home, "Radio Van")
        startTenMinutes(home)

        player.findViewById<View>(R.id.cancelSleep).performClick()
        AppHost.idle()

        assertEquals(0, SleepManager.sharedInstance().elapsedTime)
        // Reads the private field directly; after cancel it must be null, not merely a stopped
        // Timer.
        assertTrue(SleepManager::class.java.getDeclaredField("sleepTimer").apply { isAccessible = true }.get(SleepManager.sharedInstance()) == null)
        assertEquals(PlayerStatus.IN_PLAY, PlayerManager.playerStatus())
    }
}
