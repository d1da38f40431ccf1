/*
 * Follows the choice of a country from HomeActivity to LanguageActivity and back. The drawer row
 * starts LanguageActivity for a result, and its list preselects the country answered by the ip
 * lookup. A tap on another country saves it in preferences and sets RESULT_OK. The two activities
 * are built separately, so the result is handed back to HomeActivity through its shadow, and the
 * flag is checked after the main looper has run.
 */
package com.app.radio

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.activities.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryChoiceTest {

    /** The country whose row shows the selection mark. */
    private fun selected(list: RecyclerView): String? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<View>(R.id.selected).visibility == View.VISIBLE }?.let { AppHost.texts(it).first() }

    @Test
    fun theDrawerRowOpensTheCountryListPreselectedByTheIpLookupAndTheChoiceShowsItsFlag() {
        val home = AppHost.launch()
        // the row's label lies under the empty view that takes its taps
        home.findViewById<View>(R.id.countryEmptyView).performClick()
        // The started activity is read from the shadow. Request code 1 is the code under which
        // HomeActivity receives the result.
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(1, started.requestCode)

        // LanguageActivity is built from the very intent that was started, so it sees the same
        // extras.
        val languageActivity = Robolectric.buildActivity(LanguageActivity::class.java, started.intent).setup().get()
        val list = languageActivity.findViewById<RecyclerView>(R.id.countriesRecycleView)
        // the ip lookup answers GE
        AppHost.waitFor("the ip lookup") { selected(list) == "Georgia" }
        // The tap comes after the preselection has shown, so France replaces a country that is
        // already selected.
        AppHost.tap(list, "France")

        assertEquals("France", languageActivity.getSharedPreferences("selectedLanguage", 0).getString("country", null))
        assertEquals(Activity.RESULT_OK, shadowOf(languageActivity).resultCode)
        // receiveResult hands the result intent back to home, and idle lets the flag update before
        // it is read.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(languageActivity).resultIntent)
        AppHost.idle()
        assertEquals(R.drawable.fr, shadowOf(home.findViewById<ImageView>(R.id.countryFlag).drawable).createdFromResId)
    }
}
