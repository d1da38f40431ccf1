/*
 * Checks what losing and regaining the network does. The loss shows the "No internet connection"
 * banner and clears the sleep timer. The return hides the sleep layout and runs a new sync. The
 * keyLastSynchronisation preference serves as the sync stamp before and after the change.
 */
package com.app.radio

import android.view.View
import androidx.preference.PreferenceManager
import com.app.radio.manager.SleepManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    @Test
    fun losingTheNetworkShowsTheBannerAndEndsTheSleepTimerAndItsReturnSyncsAgain() {
        val home = AppHost.launch()
        // Waiting for the first stamp keeps the launch sync from being mistaken for the later one.
        AppHost.waitFor("the first sync") { PreferenceManager.getDefaultSharedPreferences(home).getLong("keyLastSynchronisation", 0) > 0 }
        // ten minutes chosen in the sleep dialog
        home.setSleepTime(10)
        AppHost.waitFor("the sleep banner") { AppHost.texts(home.window.decorView).contains("Sleep in 10 min") }

        AppHost.setNetwork(home, false)

        assertTrue(AppHost.texts(home.window.decorView).contains("No internet connection"))
        // sleepTimer is private, so it is read by reflection; null means the timer was cleared.
        assertNull(SleepManager::class.java.getDeclaredField("sleepTimer").apply { isAccessible = true }.get(SleepManager.sharedInstance()))

        // the feed's interval has passed: the return of the network syncs again
        PreferenceManager.getDefaultSharedPreferences(home).edit().putLong("keyLastSynchronisation", 1).commit()
        AppHost.setNetwork(home, true)

        assertEquals(View.GONE, home.findViewById<View>(R.id.sleepRelativeLayout).visibility)
        AppHost.waitFor("the new sync") { PreferenceManager.getDefaultSharedPreferences(home).getLong("keyLastSynchronisation", 0) > 1 }
    }
}
