package com.app.radio

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.radio.activities.HomeActivity
import com.app.radio.sharing.Constant
import com.app.radio.services.NotificationService
import com.draritix.radio.fm.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radioserver.RadioServer

/** The host's part that Robolectric leaves to its user, then the app's own start: splash, then home. */
object AppHost {

    /** The replacement of the app's servers (stubs/server), started once. */
    val server: RadioServer by lazy { RadioServer() }

    /** Starts what Android would start for the app: Picasso's provider and the bound NotificationService. */
    fun prepare() {
        val url = server.url()
        Constant.CONTENT_URL = url
        Constant.API_URL = url
        Constant.ITUNES_URL = url
        Constant.IP_LOOKUP_URL = url
        Constant.MUSIC_URL = url
        // a new process: the Synchronisation singleton starts empty
        Class.forName("com.app.radio.sync.Synchronisation").getDeclaredField("synchronisation").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // NotificationService registers with the LocalBroadcastManager while it is constructed
        LocalBroadcastManager.getInstance(app)
        val service = Robolectric.setupService(NotificationService::class.java)
        val intent = Intent(app, NotificationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NotificationService::class.java), service.onBind(intent))
    }

    /** Launches SplashActivity and follows it to HomeActivity, which is never destroyed (its onDestroy ends the process). */
    fun launch(): HomeActivity {
        prepare()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        idle()
        return home
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while the app's background work talks to the server. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The texts a user sees under a view, in screen order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
