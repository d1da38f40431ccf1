/*
 * Checks the rating prompt. On first start HomeActivity shows the dialog tagged "rate", and its
 * rate-now button opens the store and stores a six-month wait. Utils.isNeedToRate decides from the
 * rateState and lastRateDate preferences whether to ask again. The second test writes those two
 * preferences directly and checks each wait just before and just after it ends.
 */
package com.app.radio

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.app.radio.utils.Utils
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateTest {

    @Test
    fun theFirstStartAsksForARatingAndRateNowOpensTheStoreForSixMonths() {
        val home = AppHost.launch()
        val rate = home.supportFragmentManager.findFragmentByTag("rate") as DialogFragment

        rate.requireView().findViewById<View>(R.id.rateItNow).performClick()
        AppHost.idle()

        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.draritix.radio.fm", store.dataString)
        val preferences = PreferenceManager.getDefaultSharedPreferences(home)
        assertEquals("after_6_month", preferences.getString("rateState", null))
        // lastRateDate must be the time of the tap, within one minute.
        assertTrue(System.currentTimeMillis() - preferences.getLong("lastRateDate", 0) < 60000)
        // Right after rating, the six months have not passed, so the prompt is not due.
        assertFalse(Utils.isNeedToRate(home))
    }

    @Test
    fun eachStoredAnswerWaitsItsMonthsBeforeAskingAgain() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // asksAfter stores the state and a date moved back from now by the given months and days.
        // It uses commit, so isNeedToRate reads the new values at once.
        fun asksAfter(state: String, monthsAgo: Int, daysAgo: Int): Boolean {
            val date = Calendar.getInstance().apply { add(Calendar.MONTH, -monthsAgo); add(Calendar.DAY_OF_MONTH, -daysAgo) }
            preferences.edit().putString("rateState", state).putLong("lastRateDate", date.timeInMillis).commit()
            return Utils.isNeedToRate(context)
        }

        // With nothing stored yet, the prompt is due.
        assertTrue(Utils.isNeedToRate(context))
        // Each state is tried on both sides of its span: 29 days is still inside a month, and 1
        // month and 1 day is past it. The two-month and six-month spans follow the same pattern.
        assertFalse(asksAfter("after_1_month", 0, 29))
        assertTrue(asksAfter("after_1_month", 1, 1))
        assertFalse(asksAfter("after_2_month", 1, 20))
        assertTrue(asksAfter("after_2_month", 2, 1))
        assertFalse(asksAfter("after_6_month", 5, 20))
        assertTrue(asksAfter("after_6_month", 6, 1))
    }
}
