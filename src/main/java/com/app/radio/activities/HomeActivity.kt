/*
 * Hosts the main screen: a seven-page tabbed ViewPager of station lists, a settings drawer, and
 * one warning bar that shows either the sleep countdown or a lost-connection message. onCreate
 * opens the database, starts channel sync, starts and binds NotificationService, and registers
 * receivers that onDestroy unregisters. Sync, notification and connectivity broadcasts and
 * SleepManager callbacks come back here. They go either to this activity's views or to an overlay
 * fragment (player, channels or subcategories) that sits on top. Pages are fetched by fixed index,
 * so the order in setupPagerAdapter must match the indices used in setPlayerOpen, updateChannels,
 * getPageTitle and NetworkChangeReceiver.
 */
package com.app.radio.activities

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.radio.R
import com.app.radio.adapters.ShimmerAdapter
import com.app.radio.dialogfragments.RateDialogFragment
import com.app.radio.dialogfragments.SleepDialogFragment
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.fragments.CategoriesFragment
import com.app.radio.fragments.ChannelsFragment
import com.app.radio.fragments.CountryFragment
import com.app.radio.fragments.FavoriteFragment
import com.app.radio.fragments.MusicFragment
import com.app.radio.fragments.PlayerFragment
import com.app.radio.fragments.PodcastFragment
import com.app.radio.fragments.RecordsFragment
import com.app.radio.fragments.SettingsDrawerFragment
import com.app.radio.fragments.SubcategoriesFragment
import com.app.radio.fragments.WorldFragment
import com.app.radio.generator.UpgradeHelper
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.SleepManager
import com.app.radio.models.DaoMaster
import com.app.radio.models.Language
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sharing.LanguageHelper
import com.app.radio.sync.DB
import com.app.radio.sync.Synchronisation
import com.app.radio.ui.SlidingTabLayout
import com.app.radio.utils.NetworkUtil
import com.app.radio.utils.Utils
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.ArrayList
import java.util.Locale
import kotlin.system.exitProcess
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as the callback target for the country and world pages, the sleep dialog's chosen time, and
 * SleepManager's minute ticks and finish event.
 */
class HomeActivity : AppCompatActivity(), View.OnClickListener, CountryFragment.HomeFragmentInterface,
    WorldFragment.WorldFragmentInterface, SleepDialogFragment.OnSleepFragmentListener, SleepManager.SleepManagerInterface{
    /**
     * Non-null only while bound through mConnection, so every use goes through a safe call.
     */
    var notificationService: NotificationService? = null
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Looked up in initNavigationView; stays null if the layout has no such fragment, yet the
     * country-change result path dereferences it with !!.
     */
    private var settingsFragment: SettingsDrawerFragment? = null

    /**
     * Rebuilt by setupPagerAdapter on each call, so holders of an earlier adapter's fragments do
     * not see the new ones.
     */
    var myPagerAdapter: MyPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database is opened and a session created before DB and the sync code run later in
        // this method.
        val helper = UpgradeHelper(this, "radioapp")
        helper.context = this
        val db = helper.writableDatabase
        DaoMaster(db).newSession()

        DB.sharedInsance().initialize(this)
        // The rate dialog needs both a connection and Utils saying it is due.
        if (Utils.isNetworkAvailable(this) && Utils.isNeedToRate(this)) {
            RateDialogFragment().show(supportFragmentManager, "rate")
        }
        setContentView(R.layout.activity_home)
        Utils.deleteOldInvalidRecords(this)

        // With seven pages, a limit of 7 keeps every page alive once created, so index-based calls
        // reach fragments that still have their views.
        findViewById<ViewPager>(R.id.mainViewPager).offscreenPageLimit = 7
        setupPagerAdapter()
        findViewById<SlidingTabLayout>(R.id.pagerHeader).setViewPager(findViewById(R.id.mainViewPager))
        // Registered before startSynchronisation so a finish broadcast sent during that sync is
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(synchronisationReceiver, IntentFilter("synchronisationFinish"))

        startSynchronisation()
        startService(Intent(this, NotificationService::class.java))
        setOnClickListener()
        setCountryFlag()
        initNavigationView()

        bindService()
        // Registered at runtime for connectivity changes; onDestroy unregisters it.
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        networkChangeReceiver = NetworkChangeReceiver()
        this.registerReceiver(networkChangeReceiver, filter)

        // Offline start shows the network message in the warning bar with the cancel button
        // hidden, since no timer is running to cancel.
        if (Utils.isNetworkAvailable(this)) {
            Synchronisation.sharedInsance()?.setAdSettings(this.packageName)
        } else {
            findViewById<View>(R.id.sleepRelativeLayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.cancelSleep).visibility = View.GONE
            findViewById<TextView>(R.id.sleepCounter).text = getString(R.string.network_connection)
            showMainWarning()
        }
    }

    /**
     * On "synchronisationFinish" the shimmer placeholder is hidden only if no further sync is
     * needed; otherwise it stays visible. The !! fails if the singleton is null.
     */
    private val synchronisationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val synhronization = Synchronisation.sharedInsance()
            if (!synhronization!!.isNeedSynchronisation(context)) {
                findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).stopShimmerAnimation()
            } else {
                findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Active only between onResume and onPause, so notification changes refresh the pages only
     * while this screen is in the foreground.
     */
    private val notificationChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateChannels()
        }
    }

    /**
     * Launches HomeActivitySetChannelsPositionClosure on GlobalScope, passing this activity and
     * the flag.
     */
    fun setChannelsPosition(isPlayerOpen: Boolean) {
        GlobalScope.launch(block = HomeActivitySetChannelsPositionClosure(this, isPlayerOpen))
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only for the in-process LocalBinder that NotificationService returns.
            notificationService = (service as NotificationService.LocalBinder).service
        }
        override fun onServiceDisconnected(name: ComponentName) {
            notificationService = null
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; because onCreate also starts it, unbinding
     * in onDestroy does not by itself stop it.
     */
    private fun bindService() {
        bindService(Intent(this, NotificationService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Used both as the first tab title and as the first entry in the sync list.
     */
    private fun getCountry(): String {
        return Constant.COUNTRY
    }


    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause; onDestroy unregisters it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationChangeReceiver, IntentFilter(NotificationService.NOTIFICAITON_CHANGE))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationChangeReceiver)
    }

    companion object {
        /**
         * Request code checked in onActivityResult to rebuild the pager after a language change.
         */
        const val LANGUAGE_SELECT = 101
    }

    /**
     * Both views route to onClick, which tells them apart by id.
     */
    private fun setOnClickListener() {
        findViewById<ImageView>(R.id.cancelSleep).setOnClickListener(this)
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener(this)
    }

    /**
     * Page order fixed here: 0 country, 1 categories, 2 world, 3 music, 4 podcast, 5 favorites, 6
     * records. Exactly seven must be added, because getCount always reports 7.
     */
    private fun setupPagerAdapter() {
        myPagerAdapter = MyPagerAdapter(supportFragmentManager)

        val countryFragment = CountryFragment()
        // The country and world pages call back into this activity through their interfaces.
        countryFragment.setHomeFragmentInterface(this)
        myPagerAdapter?.addFragment(countryFragment)

        myPagerAdapter?.addFragment(CategoriesFragment())

        val worldFragment = WorldFragment()
        worldFragment.setWorldFragmentInterface(this)
        myPagerAdapter?.addFragment(worldFragment)

        myPagerAdapter?.addFragment(MusicFragment())
        myPagerAdapter?.addFragment(PodcastFragment())
        myPagerAdapter?.addFragment(FavoriteFragment())
        myPagerAdapter?.addFragment(RecordsFragment())

        findViewById<ViewPager>(R.id.mainViewPager).adapter = myPagerAdapter

        findViewById<ViewPager>(R.id.mainViewPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Switching tabs hides the soft keyboard, for example one left open by a search
                // field on another page.
                override fun onPageSelected(position: Int) {
                    Utils.hideKeyboard(this@HomeActivity)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Tells the page that owns the current channel type that the player is closed. Example:
     * channelType WORLD resolves to getItem(2), the WorldFragment. CATEGORY, PODCAST and other
     * types do nothing.
     */
    fun setPlayerOpen() {
        when (PlayerManager.channelType) {
            ChannelType.FAVORITE_MUSIC, ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST -> {
                (myPagerAdapter?.getItem(5) as FavoriteFragment).setPlayerOpen(false)
            }
            ChannelType.COUNTRY -> {
                (myPagerAdapter?.getItem(0) as CountryFragment).setPlayerOpen(false)
            }
            ChannelType.WORLD -> {
                (myPagerAdapter?.getItem(2) as WorldFragment).setPlayerOpen(false)
            }
            ChannelType.MUSIC -> {
                (myPagerAdapter?.getItem(3) as MusicFragment).setPlayerOpen(false)
            }
            else -> {

            }
        }

    }

    /**
     * A later country change in onActivityResult replaces this image with a drawable resolved from
     * the selected country's code.
     */
    private fun setCountryFlag() {
        val selectedLanguagePreferences = getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE)
        val countryPath = selectedLanguagePreferences.getString("country", "")
        val language = Utils.countryForCode(Utils.languages(this), Constant.COUNTRY)
        val flag = resources.getIdentifier(language.code.toLowerCase(Locale.getDefault()), "drawable", packageName)
        // The resolved flag is not used; a fixed drawable is shown instead
        findViewById<ImageView>(R.id.countryFlag).setImageResource(R.drawable.country_flag)
    }

    /**
     * The toolbar becomes the action bar without a title; the settings fragment gets the
     * container, drawer and toolbar it needs to wire its toggle.
     */
    private fun initNavigationView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(object: DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            // Opening the drawer hides the keyboard so it does not cover the settings.
            override fun onDrawerOpened(drawerView: View) {
                Utils.hideKeyboard(this@HomeActivity)
            }
            override fun onDrawerClosed(drawerView: View) {}
        })
        settingsFragment = supportFragmentManager.findFragmentById(R.id.settingsFragment) as SettingsDrawerFragment?
        settingsFragment?.setUpDrawerToggle(R.id.settingsFragmentContainer,findViewById(R.id.drawerLayout), findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Back closes the topmost layer first: an open player, then a channel list, then
     * subcategories, and only then the default back action. A player fragment that exists but is
     * closed is skipped, so both branches then run the same channels and subcategories checks.
     */
    override fun onBackPressed() {
        val playerFragment = supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
        if (playerFragment == null) {
            val channelsFragment = supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
            if (channelsFragment == null) {
                val subcategoriesFragment = supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
                if (subcategoriesFragment == null) {
                    super.onBackPressed()
                } else {
                    subcategoriesFragment.closeSubcategories()
                }
            } else {
                channelsFragment.closeChannels()
            }
        } else if (playerFragment.isPlayerOpen()) {
            playerFragment.closePlayer()
        } else {
            val channelsFragment = supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
            if (channelsFragment == null) {
                val subcategoriesFragment = supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
                if (subcategoriesFragment == null) {
                    super.onBackPressed()
                } else {
                    subcategoriesFragment.closeSubcategories()
                }
            } else {
                channelsFragment.closeChannels()
            }
        }
    }

    /**
     * Every receiver and the binding are released here. On a real exit, as opposed to a
     * configuration change such as rotation, the notification is removed and exitProcess ends the
     * whole process. That also ends the in-process NotificationService.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkChangeReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(synchronisationReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationChangeReceiver)
        unbindService(mConnection)
        if (!isChangingConfigurations) {
            notificationService?.deleteNotification()
            finishAffinity()
            exitProcess(0)
        }
    }

    /**
     * Syncs the selected country plus "World". Offline, the shimmer is hidden, since no sync can
     * run and nothing would stop it.
     */
    private fun startSynchronisation() {
        val countries = ArrayList<String>()
        countries.add(getCountry())
        countries.add("World")
        if (Utils.isNetworkAvailable(this)) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // A missing key reads as true, so the first launch after install or update always
            // syncs once, even if isNeedSynchronisation says no.
            val isFirstTime = sharedPreferences.getBoolean("isFirstTimeAfterUpdate", true)

            if (Synchronisation.sharedInsance()!!.isNeedSynchronisation(countries, this) || isFirstTime) {
                animateShimmer()
                Synchronisation.sharedInsance()!!.synchronizeDefaultChannels(this, countries)
                // Cleared right after the sync starts, not when it finishes, so a sync interrupted
                // mid-way is not forced again by this flag.
                sharedPreferences.edit().putBoolean("isFirstTimeAfterUpdate", false).apply()
            }

        } else {
            findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).stopShimmerAnimation()
        }
    }

    /**
     * Shows a placeholder list driven by ShimmerAdapter; synchronisationReceiver hides it once no
     * sync is needed.
     */
    private fun animateShimmer() {
        findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).visibility = View.VISIBLE

        findViewById<RecyclerView>(R.id.countryChannelsShimmerRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.countryChannelsShimmerRecyclerView).adapter = ShimmerAdapter()
        findViewById<ShimmerFrameLayout>(R.id.countryChannelsShimmerViewContainer).startShimmerAnimation()
    }

    /**
     * Cancel passes true to finish, marking the timer as cancelled; onFinished then skips stopping
     * playback.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cancelSleep) {
            SleepManager.sharedInstance().finish(true)
            hideMainWarning()
            ((supportFragmentManager.findFragmentById(R.id.playerContainer)) as PlayerFragment?)?.hidePlayerWarning()
        }
        if (v.id == R.id.toolbar) {
            Utils.hideKeyboard(this)
        }
    }

    /**
     * Refreshes the page tied to the current channel type after a notification change or timer
     * end. Example: PODCAST goes to getItem(4). MUSIC, records and other types are not refreshed
     * here.
     */
    private fun updateChannels() {
        when (PlayerManager.channelType) {
            ChannelType.COUNTRY -> {
                (myPagerAdapter?.getItem(0) as CountryFragment).updateChannels()
            }
            ChannelType.CATEGORY -> {
                (myPagerAdapter?.getItem(1) as CategoriesFragment).onUpdateStatus()
            }
            ChannelType.WORLD -> {
                (myPagerAdapter?.getItem(2) as WorldFragment).updateChannels()
            }
            ChannelType.PODCAST -> {
                (myPagerAdapter?.getItem(4) as PodcastFragment).onUpdateStatus()
            }
            ChannelType.FAVORITE_MUSIC, ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST -> {
                (myPagerAdapter?.getItem(5) as FavoriteFragment).updateFavorites()
            }
            else -> {

            }
        }
    }

    /**
     * Fragments are served in insertion order. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only
     * the visible page reaches RESUMED. fm!! throws if no manager is passed.
     */
    inner class MyPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments: MutableList<Fragment> = ArrayList()

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Each title is padded with three spaces on each side to widen the tab. Page 0 shows the
         * country string itself rather than a resource, and an out-of-range position gets an empty
         * title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> {
                    "   " + getCountry() + "   "
                }
                1 -> {
                    "   " + resources.getString(R.string.categories) + "   "
                }
                2 -> {
                    "   " + resources.getString(R.string.top) + "   "
                }
                3 -> {
                    "   " + resources.getString(R.string.music) + "   "
                }
                4 -> {
                    "   " + resources.getString(R.string.podcast) + "   "
                }
                5 -> {
                    "   " + resources.getString(R.string.favorites) + "   "
                }
                6 -> {
                    "   " + resources.getString(R.string.records) + "   "
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Fixed at 7, so getItem fails with an index error if fewer fragments were added.
         */
        override fun getCount(): Int {
            return 7
        }
    }

    /**
     * Results without data are ignored. Both handled codes rebuild the pager so tab titles and
     * page contents are read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == LANGUAGE_SELECT) {
                myPagerAdapter = MyPagerAdapter(supportFragmentManager)
                setupPagerAdapter()
                findViewById<SlidingTabLayout>(R.id.pagerHeader).setViewPager(findViewById(R.id.mainViewPager))
                myPagerAdapter!!.notifyDataSetChanged()
            }
            // Country change: the toolbar flag is resolved from the new country's code. For
            // example, code "FR" is lowercased to "fr" and looked up as a drawable; getIdentifier
            // returns 0 when there is none. Sync then reruns for the new country, and playback
            // that is not stopped is paused.
            if (requestCode == 1) {
                val language = selectedCountry()
                val flag = resources.getIdentifier(language.code.toLowerCase(Locale.getDefault()), "drawable", packageName)
                findViewById<ImageView>(R.id.countryFlag).setImageResource(flag)
                settingsFragment!!.closeDrawer()
                startSynchronisation()
                myPagerAdapter = MyPagerAdapter(supportFragmentManager)
                setupPagerAdapter()
                findViewById<SlidingTabLayout>(R.id.pagerHeader).setViewPager(findViewById(R.id.mainViewPager))
                myPagerAdapter!!.notifyDataSetChanged()
                if (PlayerManager.playerStatus() != PlayerStatus.IN_STOP) {
                    PlayerManager.pausePlay()
                }
            }
        }
    }
    /**
     * Shown only while a timer has run and has a length. Remaining minutes are full minus elapsed
     * plus one, so a full time of 30 with 10 elapsed shows 21.
     */
    fun showSleepTimeIfNeed() {
        val elapsedTime = SleepManager.sharedInstance().getElapsedTime()
        val fullTime = SleepManager.sharedInstance().getFullTime()
        if (elapsedTime != 0 && fullTime != 0) {
            findViewById<View>(R.id.sleepRelativeLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.sleepCounter).text = getString(R.string.sleep_counter, (fullTime - elapsedTime + 1))
            showMainWarning()
        }
    }

    /**
     * Shows the network message with the cancel button hidden, because no timer is running to
     * cancel.
     */
    fun showNetworkWarning(){
        findViewById<View>(R.id.viewPagerBottomView).visibility = View.VISIBLE
        findViewById<View>(R.id.sleepRelativeLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.cancelSleep).visibility = View.GONE
        findViewById<TextView>(R.id.sleepCounter).text = getString(R.string.network_connection)
        showMainWarning()
    }

    /**
     * HomeActivityShowMainWarningClosure is registered on the bar's layout pass rather than run
     * now, so it runs after the just-shown bar has been laid out.
     */
    private fun showMainWarning() {
        findViewById<View>(R.id.sleepRelativeLayout).viewTreeObserver.addOnGlobalLayoutListener(HomeActivityShowMainWarningClosure(this))
    }

    /**
     * Hides the bar and animates the pager back to translationY 0 over 300 ms, undoing any shift
     * made while the warning was shown.
     */
    fun hideMainWarning() {
        findViewById<View>(R.id.viewPagerBottomView).visibility = View.GONE
        findViewById<View>(R.id.sleepRelativeLayout).visibility = View.GONE
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<ViewPager>(R.id.mainViewPager), "translationY", 0f)
        objectAnimator.duration = 300
        objectAnimator.start()
    }

    /**
     * The warning goes to the topmost overlay, in the same order as onBackPressed. Only when none
     * is present does the activity's own bar appear, and offline its text becomes the network
     * message without a cancel button.
     */
    private fun showWarning() {
        val playerFragment = supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
        if (playerFragment == null || !playerFragment.isPlayerOpen()) {
            val channelsFragment = supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
            if (channelsFragment == null) {
                val subcategoriesFragment = supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
                if (subcategoriesFragment == null) {
                    if (!Utils.isNetworkAvailable(this)) {
                        val cancelView = findViewById<ImageView>(R.id.cancelSleep)
                        cancelView.visibility = View.GONE
                        val counterView = findViewById<TextView>(R.id.sleepCounter)
                        counterView.text = getString(R.string.network_connection)
                    }
                    findViewById<View>(R.id.viewPagerBottomView).visibility = View.VISIBLE
                    findViewById<View>(R.id.sleepRelativeLayout).visibility = View.VISIBLE
                    showMainWarning()
                } else {
                    subcategoriesFragment.showWarning()
                }
            } else {
                channelsFragment.showWarning()
            }
        } else {
            playerFragment.showWarning()
        }
    }

    /**
     * The timer starts only when online. The activity registers as listener before start so the
     * first tick is received.
     */
    override fun setSleepTime(sleepTime: Int) {
        settingsFragment?.closeDrawer()
        if (Utils.isNetworkAvailable(this)) {
            SleepManager.sharedInstance().setSleepManagerInterface(this)
            SleepManager.sharedInstance().start(sleepTime)
            showWarning()
        }
    }

    override fun onMinuteChange(minute: Int) {
        // Views are changed inside runOnUiThread whatever thread SleepManager calls from. The
        // minute goes to the same topmost target that showWarning picked.
        runOnUiThread {
            val playerFragment = supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
            if (playerFragment == null || !playerFragment.isPlayerOpen()) {
                val channelsFragment = supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
                if (channelsFragment == null) {
                    val subcategoriesFragment = supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
                    if (subcategoriesFragment == null) {
                        val counterView = findViewById<TextView>(R.id.sleepCounter)
                        counterView.text = getString(R.string.sleep_counter, minute)
                    } else {
                        subcategoriesFragment.onMinuteChange(minute)
                    }
                } else {
                    channelsFragment.onMinuteChange(minute)
                }
            } else {
                playerFragment.onMinuteChange(minute)
            }
        }
    }

    /**
     * Any player warning is hidden first. Then only the first of channels, subcategories or the
     * main bar is cleared.
     */
    private fun hideWarning() {
        val playerFragment = supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
        playerFragment?.hidePlayerWarning()
        val channelsFragment = supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?
        if (channelsFragment == null) {
            val subcategoriesFragment = supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
            if (subcategoriesFragment == null) {
                hideMainWarning()
            } else {
                subcategoriesFragment.hideWarning()
            }
        } else {
            channelsFragment.hideWarning()
        }
    }

    /**
     * Runs on the UI thread. Natural expiry (isCancelTimer false) also stops playback, while a
     * cancel only clears the warning and refreshes.
     */
    override fun onFinished(isCancelTimer: Boolean) {
        runOnUiThread {
            hideWarning()
            updateChannels()
            if (!isCancelTimer) {
                stopPlayer()
            }
        }
    }

    private fun stopPlayer() {
        val playerFragment = supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
        playerFragment?.stopPlayer()
    }

    /**
     * Matches each language's path against the stored "country" value. With no match or no stored
     * value it falls back to the first language, and an empty list throws here.
     */
    private fun selectedCountry(): Language {
        val languages = LanguageHelper.languages(this)
        val country = this.getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE)
            .getString("country", null)
        for (language in languages) {
            if (language.path == country) {
                return language
            }
        }
        return languages[0]
    }

    /**
     * Reacts only to the connectivity action. NetworkUtil's status 0 is treated as offline.
     */
    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = NetworkUtil.getConnectivityStatus(context)
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                if (status != 0) {
                    // Back online: warnings are cleared, then the music search and every page or
                    // overlay that may have missed a sync retries, and the default sync and ad
                    // settings run again.
                    findViewById<View>(R.id.sleepRelativeLayout).visibility = View.GONE
                    findViewById<ImageView>(R.id.cancelSleep).visibility = View.VISIBLE
                    hideWarning()
                    (supportFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?)?.hidePlayerWarning()
                    val categoriesFragment = myPagerAdapter?.getItem(1) as CategoriesFragment
                    (myPagerAdapter?.getItem(3) as MusicFragment?)?.searchSong()
                    categoriesFragment.synchronizeCategoriesIfNeed()
                    (myPagerAdapter?.getItem(4) as PodcastFragment).synchronizePodcastsIfNeed()
                    (supportFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?)?.synchronizeChannelsIfNeed()
                    (supportFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?)?.synchronizeSubcategoriesIfNeed()
                    startSynchronisation()
                    Synchronisation.sharedInsance()?.setAdSettings(this@HomeActivity.packageName)
                } else {
                    // Offline ends any sleep timer before showing the network warning, so the
                    // timer cannot expire while the connection is gone.
                    SleepManager.sharedInstance().finishSleepTimer()
                    showWarning()
                }
            }
        }

    }

    /**
     * Required by one of the page callback interfaces; search focus changes need no action here.
     */
    override fun onSearch(isFocus: Boolean?) {
    }

}
