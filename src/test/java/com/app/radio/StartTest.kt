/*
 * Robolectric tests of what happens at start: the splash leading to the home tabs, a rebuild under
 * a configuration change, the push service, and the first sync with its failure cases. The local
 * launch helper registers a receiver for the "synchronisationFinish" local broadcast. That
 * receiver copies the shimmer's visibility into shimmerAtFinish, so a test can see the screen at
 * the moment the sync reports done; null there means no such broadcast came. Tests that change
 * AppHost.server's external JSON map or passphrase put them back in finally blocks.
 */
package com.app.radio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.CountryFragment
import com.app.radio.manager.PlayerManager
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Holds a View visibility constant once the broadcast arrives; the wait loops poll it for
     * non-null.
     */
    private var shimmerAtFinish: Int? = null

    /** Starts the app, noting whether the shimmer still shows when "synchronisationFinish" arrives. */
    private fun launch(beforeCreate: (HomeActivity) -> Unit = {}) = AppHost.launch { home ->
        beforeCreate(home)
        LocalBroadcastManager.getInstance(home).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                shimmerAtFinish = home.findViewById<View>(R.id.countryChannelsShimmerViewContainer).visibility
            }
        }, IntentFilter("synchronisationFinish"))
    }

    private fun shimmer(home: HomeActivity) = home.findViewById<View>(R.id.countryChannelsShimmerViewContainer).visibility

    @Test
    fun splashLeadsToHomeWithItsSevenTabs() {
        val home = AppHost.launch()

        // The list also fixes the tab order.
        assertEquals(
            listOf("Armenia", "Categories", "Top", "Music", "Podcast", "Favorites", "Records"),
            AppHost.texts(home.findViewById(R.id.pagerHeader))
        )
    }

    @Test
    fun aConfigurationChangeRebuildsTheHomeScreenWhileTheStationPlays() {
        val first = AppHost.launch()
        AppHost.play(first, "Radio Van")

        val home = AppHost.changeConfiguration()
        AppHost.idle()

        // A different activity instance proves the screen was rebuilt, while the channel and play
        // status come from PlayerManager, which outlived it.
        assertNotSame(first, home)
        assertEquals("Radio Van", PlayerManager.getChannel()?.name)
        assertEquals(PlayerStatus.IN_PLAY, PlayerManager.playerStatus())
        val country = AppHost.fragment<CountryFragment>(home).requireView()
        AppHost.waitFor("the Country list") { AppHost.texts(country).contains("Radio Van") }
    }

    @Test
    fun theApplicationStartsThePushServiceAtStart() {
        AppHost.launch()

        assertEquals(RuntimeEnvironment.getApplication(), OneSignal.getAppContext())
    }

    @Test
    fun firstSyncStoresTheDecryptedListsThenHidesTheShimmer() {
        val home = launch()
        AppHost.waitFor("synchronisationFinish") { shimmerAtFinish != null }

        assertEquals(View.VISIBLE, shimmerAtFinish)
        assertEquals(View.GONE, shimmer(home))
        val preferences = PreferenceManager.getDefaultSharedPreferences(home)
        // Both reads default to 0, so a missing key fails the check rather than matching.
        assertEquals(86400L, preferences.getLong("keySynchronisationInterval", 0))
        assertEquals(300L, preferences.getLong("keyADMOBSynchronisation", 0))
        // Armenia's radio category and World's; the television category (tv_content_type 2) is left out
        assertEquals(listOf("Armenia", "World"), DB.sharedInsance().daoSession.categoryDao.loadAll().filter { it.type == -10 }.map { it.identifier }.sorted())
        assertEquals(5, DB.sharedInsance().daoSession.channelDao.loadAll().size)
    }

    @Test
    fun theStationsOfAnExternalJsonJoinTheCountryList() {
        // Makes the test server offer an external JSON for "Armenia"; the map is cleared in
        // finally so later tests meet the server without it.
        AppHost.server.externalJsons["Armenia"] = "Regions"
        try {
            val home = AppHost.launch()
            val country = AppHost.fragment<CountryFragment>(home).requireView()

            AppHost.waitFor("the external json's station") { AppHost.texts(country).contains("Radio Gyumri") }
        } finally {
            AppHost.server.externalJsons.clear()
        }
    }

    @Test
    fun aFailedDownloadNeverFinishesTheSync() {
        // A wrong path on the test server makes the list download fail. A fixed three seconds of
        // run time is used instead of waitFor, which cannot wait for something that never happens.
        val home = launch { Constant.CONTENT_URL = AppHost.server.url() + "/moved" }
        AppHost.runFor(3000)

        assertEquals(null, shimmerAtFinish)
        assertEquals(View.VISIBLE, shimmer(home))
        assertTrue(DB.sharedInsance().daoSession.channelDao.loadAll().isEmpty())
    }

    @Test
    fun aPayloadThatDoesNotDecryptStoresNothing() {
        val passphrase = AppHost.server.passphrase
        try {
            // Changing the passphrase before the sync makes the served payload fail to decrypt,
            // yet the finish broadcast still arrives, as the wait below shows.
            val home = launch { AppHost.server.passphrase = "another key" }
            AppHost.waitFor("synchronisationFinish") { shimmerAtFinish != null }

            assertTrue(DB.sharedInsance().daoSession.channelDao.loadAll().isEmpty())
            assertFalse(PreferenceManager.getDefaultSharedPreferences(home).contains("keySynchronisationInterval"))
            // with no sync interval stored the app still needs a sync, so the shimmer stays
            assertEquals(View.VISIBLE, shimmer(home))
        } finally {
            AppHost.server.passphrase = passphrase
        }
    }
}
