package com.app.radio

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.radio.activities.HomeActivity
import com.app.radio.services.NotificationService
import com.draritix.radio.fm.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part that Robolectric leaves to its user, then the app's own start: splash, then home. */
object AppHost {

    /** Starts what Android would start for the app: Picasso's provider and the bound NotificationService. */
    fun prepare() {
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

    /** The texts a user sees under a view, in screen order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
