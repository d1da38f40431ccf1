/*
 * Robolectric tests of the intents the app starts when sharing a station and from the settings
 * drawer's rows. Each click is followed at once by started(), which takes the next intent
 * Robolectric recorded, so each intent is read in the order of the clicks that caused it. The
 * Facebook row is clicked twice, before and after a Facebook package is installed, to see both of
 * its targets. The report row is also tried with activity checking on, and the privacy row with
 * the network toggled through AppHost.setNetwork.
 */
package com.app.radio

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.radio.activities.HomeActivity
import com.app.radio.fragments.SettingsDrawerFragment
import com.app.radio.sharing.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sharing the playing station, and the drawer's share, report, Facebook and privacy rows. */
@RunWith(RobolectricTestRunner::class)
class ShareAndDrawerTest {

    /**
     * The expected url value in the share sheet's intents; the drawer's share text carries an
     * https link instead, which is checked on its own below.
     */
    private val storeLink = "http://play.google.com/store/apps/details?id=com.draritix.radio.fm"

    private fun drawer(home: HomeActivity) = AppHost.fragment<SettingsDrawerFragment>(home)

    /**
     * Removes and returns the oldest unread started intent, or null when none is left.
     */
    private fun started(home: HomeActivity): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun theShareSheetTweetsOrSharesOnFacebookThePlayingStation() {
        val home = AppHost.launch()
        val player = AppHost.play(home, "Radio Van")
        // Forward changes the playing station; the wait lasts until its description reads "Public
        // Radio News", the text both shares must carry.
        player.findViewById<View>(R.id.forward).performClick()
        AppHost.waitFor("the now-playing text") { player.findViewById<TextView>(R.id.description).text.toString() == "Public Radio News" }

        player.findViewById<View>(R.id.shareRadio).performClick()
        AppHost.idle()
        AppHost.tap(home.window.decorView, "Twitter")
        val tweet = started(home)
        player.findViewById<View>(R.id.shareRadio).performClick()
        AppHost.idle()
        AppHost.tap(home.window.decorView, "Facebook")
        val facebook = started(home)

        assertEquals(Intent.ACTION_VIEW, tweet.action)
        // getQueryParameter decodes the value, so it compares to plain text rather than to its
        // URL-encoded form.
        assertEquals("Public Radio Public Radio News", tweet.data!!.getQueryParameter("text"))
        assertEquals(storeLink, tweet.data!!.getQueryParameter("url"))
        assertEquals("Public Radio Public Radio News", facebook.data!!.getQueryParameter("quote"))
        assertEquals(storeLink, facebook.data!!.getQueryParameter("u"))
    }

    @Test
    fun theDrawerSharesTheAppReportsByMailAndOpensTheFacebookPage() {
        val home = AppHost.launch()
        val drawer = drawer(home).requireView()

        drawer.findViewById<View>(R.id.shareAppEmptyView).performClick()
        val chooser = started(home)
        drawer.findViewById<View>(R.id.reportAppEmptyView).performClick()
        val mail = started(home)
        drawer.findViewById<View>(R.id.facebook).performClick()
        val page = started(home)
        // with the Facebook app installed and enabled, the page opens in it
        shadowOf(home.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.facebook.katana"
            applicationInfo = ApplicationInfo().apply { packageName = "com.facebook.katana"; enabled = true }
        })
        drawer.findViewById<View>(R.id.facebook).performClick()
        val app = started(home)

        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(true, send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.draritix.radio.fm"))
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        assertEquals(Constant.FACEBOOK_PAGE, page.dataString)
        assertEquals("fb://facewebmodal/f?href=" + Constant.FACEBOOK_PAGE, app.dataString)
    }

    @Test
    fun reportingWithNoMailAppStartsNothing() {
        val home = AppHost.launch()
        // With activity checks on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent, and no mail app is registered, so the app has to
        // handle the missing handler without starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)

        drawer(home).requireView().findViewById<View>(R.id.reportAppEmptyView).performClick()

        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun thePrivacyPolicyLoadsOnceTheNetworkReturns() {
        val home = AppHost.launch()
        AppHost.setNetwork(home, false)

        drawer(home).requireView().findViewById<View>(R.id.privacyPolicyEmptyView).performClick()
        AppHost.idle()
        val webView = (drawer(home).childFragmentManager.findFragmentByTag("dialog") as DialogFragment).requireView().findViewById<WebView>(R.id.webView)
        assertEquals("https://policy-host.example/privacy.html", shadowOf(webView).lastLoadedUrl)
        // offline, the page stays blank
        webView.loadUrl("about:blank")
        // lastLoadedUrl would stay about:blank unless regaining the network makes the app load the
        // policy again.
        AppHost.setNetwork(home, true)

        assertEquals("https://policy-host.example/privacy.html", shadowOf(webView).lastLoadedUrl)
    }
}
