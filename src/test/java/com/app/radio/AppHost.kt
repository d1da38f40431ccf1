package com.app.radio

import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.CountryFragment
import com.app.radio.fragments.MusicFragment
import com.app.radio.fragments.PlayerFragment
import com.app.radio.manager.PlayerManager
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.ui.materialsearchview.MaterialSearchView
import com.draritix.radio.fm.SplashActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.squareup.picasso.PicassoProvider
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.time.Duration
import java.util.Timer
import java.util.concurrent.ThreadPoolExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import radioserver.RadioServer

/** The host's part that Robolectric leaves to its user, then the app's own start: splash, then home. */
object AppHost {

    /** The replacement of the app's servers (stubs/server), started once. */
    val server: RadioServer by lazy { RadioServer() }

    /** Starts what Android would start for the app: Picasso's provider and the bound NotificationService. */
    fun prepare() {
        // downloads an earlier test left running end first, so their results reach that test's app, not this one's
        val downloads = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        waitFor("the earlier downloads") { downloads.activeCount == 0 && downloads.queue.isEmpty() }
        val url = server.url()
        Constant.CONTENT_URL = url
        Constant.API_URL = url
        Constant.ITUNES_URL = url
        Constant.IP_LOOKUP_URL = url
        Constant.MUSIC_URL = url
        newProcess()
        MediaCodecUtil.clearDecoderInfoCache()
        // frames come as the clock moves, rather than moving it: an endless animation would run it ahead of the waits
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val service = Robolectric.setupService(NotificationService::class.java)
        val intent = Intent(app, NotificationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NotificationService::class.java), service.onBind(intent))
    }

    /** Static state of the app and of LocalBroadcastManager (which holds the app it was made for) as a new process has it. */
    private val fresh = HashMap<Field, Any?>()
    private val singletons = listOf(
        "com.app.radio.manager.PlayerManager", "com.app.radio.manager.SleepManager", "com.app.radio.sync.Synchronisation",
        "com.app.radio.sharing.BillingClientLifecycle", "androidx.localbroadcastmanager.content.LocalBroadcastManager"
    )

    /** Each start is a new process: the player and timers an earlier test left end, and the singletons start empty. */
    private fun newProcess() {
        val first = fresh.isEmpty()
        for (name in singletons) for (field in Class.forName(name).declaredFields) {
            if (!Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) continue
            field.isAccessible = true
            when (val old = field.get(null)) {
                is ExoPlayer -> old.release()
                is Timer -> old.cancel()
            }
            if (first) fresh[field] = field.get(null) else field.set(null, fresh[field])
        }
    }

    /** The lifecycle of the HomeActivity launched last (the user may leave it for the home screen and come back). */
    lateinit var controller: ActivityController<HomeActivity>

    /**
     * Launches SplashActivity and follows it to HomeActivity, which is never destroyed (its onDestroy ends the process).
     * beforeCreate sees HomeActivity before its onCreate runs.
     */
    fun launch(beforeCreate: (HomeActivity) -> Unit = {}): HomeActivity {
        prepare()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        controller = Robolectric.buildActivity(HomeActivity::class.java, next)
        beforeCreate(controller.get())
        val home = controller.setup().get()
        idle()
        return home
    }

    /** Switches the device to night mode, a change HomeActivity leaves to Android, which rebuilds it; answers the new one. */
    fun changeConfiguration(): HomeActivity {
        val night = Configuration(controller.get().resources.configuration).apply { uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL }
        return controller.configurationChange(night).visible().get()
    }

    inline fun <reified T : Fragment> fragment(home: HomeActivity): T = home.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Taps the view that shows the text, as a user would: the click lands on its nearest clickable ancestor. */
    fun tap(root: View, text: String, thenIdle: Boolean = true) {
        var view: View? = find(root, text) ?: throw AssertionError("\"$text\" is not on the screen: ${texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        if (thenIdle) idle()
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString().trim() == text }
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the Country tab's row of the station and waits until it plays; answers the PlayerFragment's view. */
    fun play(home: HomeActivity, station: String): View {
        val country = fragment<CountryFragment>(home).requireView()
        waitFor("the Country list") { texts(country).isNotEmpty() }
        tap(country, station)
        waitFor("$station to play") { PlayerManager.getChannel()?.name == station && PlayerManager.playerStatus() == PlayerStatus.IN_PLAY }
        return fragment<PlayerFragment>(home).requireView()
    }

    /** Taps the song in the Music tab and waits until it plays; answers the PlayerFragment's view. */
    fun playSong(home: HomeActivity, title: String): View {
        val songs = fragment<MusicFragment>(home).requireView().findViewById<RecyclerView>(R.id.musicRecyclerView)
        waitFor("the country's songs") { texts(songs).isNotEmpty() }
        tap(songs, title)
        waitFor("$title to play") { PlayerManager.getSong()?.title == title && PlayerManager.playerStatus() == PlayerStatus.IN_PLAY }
        return fragment<PlayerFragment>(home).requireView()
    }

    /** Takes the device off the network or back on it, and tells the app as Android does. */
    fun setNetwork(home: HomeActivity, connected: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val info = if (connected) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        for (context in listOf(app, home)) shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }

    /** Types into one of the app's search bars. */
    fun type(searchView: MaterialSearchView, text: String) {
        searchView.mSearchEditText.setText(text)
        idle()
    }

    /** A user's beat: the main looper runs, with its frames, for 300 ms of the app's clock. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Runs the main looper until the condition holds, while the app's background work talks to the server. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // the app's clock runs with the wait
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** Runs the main looper for a while, for background work that is to come to nothing. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitFor("$millis ms") { System.currentTimeMillis() >= end }
    }

    /** The texts a user sees under a view, in screen order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
