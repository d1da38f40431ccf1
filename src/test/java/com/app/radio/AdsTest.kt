package com.app.radio

import android.app.Activity
import android.view.View
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.app.radio.fragments.SettingsDrawerFragment
import com.app.radio.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The remove-ads purchase over the billing stand-in, and the rules that place and pace the ads. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private fun clickLatch(drawer: SettingsDrawerFragment) =
        SettingsDrawerFragment::class.java.getDeclaredField("isClickRemoveAd").apply { isAccessible = true }.getBoolean(drawer)

    @Test
    fun unpaidTheRemoveAdsRowEndsCancelledAndCanBePressedAgain() {
        val home = AppHost.launch()
        val drawer = AppHost.fragment<SettingsDrawerFragment>(home)

        drawer.requireView().findViewById<View>(R.id.removeAdsEmptyView).performClick()
        AppHost.waitFor("the purchase flow to end") { !clickLatch(drawer) }

        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAdsRemoved", false))
    }

    @Test
    fun anOwnedPurchaseShowsTheDialogAndRemovesTheAds() {
        val home = AppHost.launch()
        val player = AppHost.play(home, "Radio Van")
        BillingClient.setOwnedForTest("remove_ads", true)
        try {
            AppHost.fragment<SettingsDrawerFragment>(home).requireView().findViewById<View>(R.id.removeAdsEmptyView).performClick()
            AppHost.waitFor("the purchase") { PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isAdsRemoved", false) }

            assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok) != null)
            assertEquals(View.GONE, player.findViewById<View>(R.id.channelPlayerAdContainer).visibility)
        } finally {
            BillingClient.setOwnedForTest("remove_ads", false)
        }
    }

    @Test
    fun anAdRowFollowsEveryTenItems() {
        assertEquals(0, Utils.getAdditionalCount(9))
        assertEquals(2, Utils.getAdditionalCount(25))
        assertEquals(listOf(10, 21), (0 until 27).filter { Utils.isAdPosition(it, 25) })
        assertFalse(Utils.isAdPosition(10, 9))
        assertEquals(10, Utils.getRealPosition(11, 25))
        assertEquals(20, Utils.getRealPosition(22, 25))
    }

    @Test
    fun anInterstitialWaitsTheIntervalTheFeedSets() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).get()
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("keyADMOBSynchronisation", 300).commit()

        assertTrue(Utils.isNeedToShowAd(activity))
        Utils.saveInterstitialTime(activity)
        assertFalse(Utils.isNeedToShowAd(activity))
        assertFalse(Utils.isNeedToShowAd(null))
    }
}
