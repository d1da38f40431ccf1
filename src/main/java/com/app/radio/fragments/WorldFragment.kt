/*
 * Shows the channels of the category flagged as world in a searchable list, sends a tapped channel
 * to the player container, and can put an interstitial or rewarded ad before playback. Channels
 * are read again from the local database on every read of fullChannels: at setup, on each search,
 * and when the "synchronisationFinish" local broadcast arrives. When an ad is shown for a tap, its
 * close callback runs startPlayerAfterAd. That method pauses or starts PlayerManager and then
 * re-enters onChannelClick, which makes WORLD the active type and opens the player. The flags
 * isLoadedAd and isShowInterstitialAd are shared by both ad kinds: load callbacks and close paths
 * write them, and showAd reads them to choose which kind to show or request.
 */
package com.app.radio.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ChannelsAdapter
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Category
import com.app.radio.models.Channel
import com.app.radio.models.ChannelDao
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.ui.materialsearchview.MaterialSearchView
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.UpdateViewModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions

import java.util.ArrayList
import java.util.Locale

/**
 * Registers with PlayerManager so player status changes redraw the list, and with its adapter so
 * taps and ad checks come back here.
 */
class WorldFragment : DialogFragment(),
    PlayerManager.WorldChannelsStatusInterface,
    ChannelsAdapter.RecycleViewClickListener {

    /**
     * Stays null until initAdapter runs in onViewCreated, so setPlayerOpen, removeAds and
     * updateChannels do nothing before the view exists.
     */
    private var channelsAdapter: ChannelsAdapter? = null
    /**
     * Taken from the host in onCreate; the cast there means this fragment must be attached to a
     * HomeActivity.
     */
    private var notificationService: NotificationService? = null
    private var worldFragmentInterface: WorldFragmentInterface? = null

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when either ad kind reports loaded; showAd returns this value, so it also tells the
     * adapter whether an ad took over the tap.
     */
    private var isLoadedAd = false
    // true: the next ad shown is the interstitial one, false: the rewarded one
    private var isShowInterstitialAd = true

    /**
     * Re-queries the database when a sync finishes so the list shows the new channels; any search
     * filter in effect is replaced by the full list.
     */
    private val synchronisationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val channels = fullChannels
            val channelsAdapter = channelsAdapter
            if (channels != null && channelsAdapter != null) {
                channelsAdapter.setChannels(channels)
            }
            channelsAdapter?.notifyDataSetChanged()
        }
    }

    fun setWorldFragmentInterface(worldFragmentInterface: WorldFragmentInterface?) {
        this.worldFragmentInterface = worldFragmentInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationService = (activity as HomeActivity).notificationService
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_country, container, false)
    }

    /**
     * The recycler is set up and both ads start loading first; the adapter is built and attached
     * before the receiver and observer are registered, because those callbacks call into the
     * adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PlayerManager.setWorldChannelsStatusInterface(this)
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView)
            .setItemViewCacheSize(20)
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView).layoutManager =
            LinearLayoutManager(context)
        val itemOffsetDecoration = ItemOffsetDecoration(
            Utils.convertDpToPixel(
                context, 2
            )
        )
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView)
            .addItemDecoration(itemOffsetDecoration)
        loadInterstitial()
        loadRewarded()
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView)
            .setAdapter(channelsAdapter)
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(
                synchronisationReceiver,
                IntentFilter("synchronisationFinish")
            )
        val model = ViewModelProviders.of(requireActivity()).get(
            UpdateViewModel::class.java
        )
        // Any posted value, whatever its number, marks the player closed in the adapter and
        // redraws every row; the value itself is ignored.
        model.getUpdateWorldChannels().observe(viewLifecycleOwner,
            Observer { integer: Int? ->
                channelsAdapter?.setPlayerOpen(false)
                channelsAdapter?.notifyDataSetChanged()
            })
        setOnQueryTextListener()
    }

    private fun setOnQueryTextListener() {
        requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
            .setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
                // Submitting and each typed change both refilter the list; submitting also drops
                // focus from the search view.
                override fun onQueryTextSubmit(value: String?): Boolean {
                    updateChannelsFromQuery(value)
                    requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
                        .clearFocus()
                    return true
                }

                override fun onQueryTextChange(value: String?): Boolean {
                    updateChannelsFromQuery(value)
                    return true
                }
            })
    }

    fun setPlayerOpen(isPlayerOpen: Boolean) {
        channelsAdapter?.setPlayerOpen(isPlayerOpen)
    }

    override fun onStop() {
        val searchView =
            view?.findViewById<MaterialSearchView>(R.id.countrySearchView)
        // Hides the soft keyboard tied to the search view's window before the fragment stops, so
        // it does not stay open over the next screen.
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(searchView?.windowToken, 0)
        super.onStop()
    }

    /**
     * Undoes both registrations from onViewCreated; clearing PlayerManager's reference stops
     * status callbacks into a destroyed fragment.
     */
    override fun onDestroy() {
        PlayerManager.setWorldChannelsStatusInterface(null)
        LocalBroadcastManager.getInstance(
            requireActivity()
        ).unregisterReceiver(synchronisationReceiver)
        super.onDestroy()
    }

    fun removeAds() {
        channelsAdapter?.removeAds()
    }

    fun updateChannels() {
        channelsAdapter?.notifyDataSetChanged()
    }

    /**
     * Filters by case-insensitive substring on the name, lowercasing with the device locale. For
     * example, the query "fm" keeps "Radio FM" and "fmx" and drops channels whose name is null. A
     * null or empty query puts back the full list in priority order.
     */
    private fun updateChannelsFromQuery(query: String?) {
        var filterChannels: MutableList<Channel>? = fullChannels
        if (!query.isNullOrEmpty()) {
            val allChannels = filterChannels!!
            filterChannels = java.util.ArrayList()
            for (channel in allChannels) {
                if (channel.name != null && channel.name.lowercase(Locale.getDefault()).contains(
                        query.lowercase(Locale.getDefault())
                    )
                ) {
                    filterChannels.add(channel)
                }
            }
        }
        if (channelsAdapter != null && filterChannels != null) {
            channelsAdapter!!.setChannels(filterChannels)
        }
        channelsAdapter?.notifyDataSetChanged()
    }

    /**
     * The adapter is built with this fragment's context and reports taps and ad questions back
     * through the click listener set here.
     */
    private fun initAdapter() {
        val channels = fullChannels
        channelsAdapter = ChannelsAdapter(context)
        if (channels != null) {
            channelsAdapter!!.setChannels(channels)
        }
        channelsAdapter!!.setRecycleViewClickListener(this)
        channelsAdapter!!.notifyDataSetChanged()
    }

    /**
     * The player arguments carry the channel id and the WORLD type. If the container exists and is
     * empty, a new PlayerFragment slides in. Otherwise the fragment already in the container gets
     * the new arguments and its openPlayer is called.
     */
    private fun startPlayer(channelId: Long) {
        val bundle = Bundle()
        bundle.putLong("id", channelId)
        bundle.putString("channelsType", ChannelType.WORLD.name)
        val playerContainer =
            activity?.findViewById<FrameLayout>(R.id.playerContainer)
        if (playerContainer != null && playerContainer.childCount == 0) {
            val tr = parentFragmentManager.beginTransaction()
            tr.setCustomAnimations(
                R.anim.slide_top_start_fragment,
                R.anim.slide_top_end_fragment
            )
            val playerFragment = PlayerFragment()
            playerFragment.arguments = bundle
            tr.replace(R.id.playerContainer, playerFragment)
                .commit()
        } else {
            val playerFragment = parentFragmentManager.findFragmentById(
                R.id.playerContainer
            ) as PlayerFragment
            playerFragment.arguments = bundle
            playerFragment.openPlayer()
        }
    }

    /**
     * Not cached: each read queries the channels whose Cat_id equals the world category's id,
     * sorted by ascending Priority. With no world category the result is an empty list.
     */
    private val fullChannels: MutableList<Channel>?
        get() {
            val category = category
            var channels: MutableList<Channel>? = java.util.ArrayList()
            if (category != null) {
                channels = DB.sharedInsance()!!.daoSession.channelDao.queryBuilder()
                    .where(ChannelDao.Properties.Cat_id.eq(category.id))
                    .orderAsc(ChannelDao.Properties.Priority)
                    .list()
            }
            return channels
        }

    /**
     * Scans all categories and returns the first whose isWorld is true; a null isWorld counts as
     * not world, and null is returned if nothing matches.
     */
    private val category: Category?
        private get() {
            val categories = DB.sharedInsance()!!.daoSession.categoryDao.loadAll()
            for (category in categories) {
                if (category.isWorld != null) {
                    if (category.isWorld) {
                        return category
                    }
                }
            }
            return null
        }

    /**
     * Called by PlayerManager when playback status changes; redrawing every row lets each row show
     * the new playing state.
     */
    override fun onUpdateStatus() {
        channelsAdapter?.notifyDataSetChanged()
    }

    /**
     * Before switching to WORLD, the previously active channel type is told to refresh. Country,
     * category and favorites types get -1 posted through the view model, podcasts get 0, and music
     * refreshes the pager fragment directly. The search view is then closed and the player started
     * for the tapped channel.
     */
    override fun onChannelClick(position: Int?, item: Any?) {
        val model = ViewModelProviders.of(requireActivity()).get(
            UpdateViewModel::class.java
        )
        if (PlayerManager.getChannelType() != null) {
            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY -> model.setUpdateCountryChannels(-1)
                ChannelType.CATEGORY -> {
                    PlayerManager.categoryId = -1L
                    model.setCategoryUpdate(-1)
                }
                ChannelType.PODCAST -> {
                    PlayerManager.subcategoryId = -1L
                    model.setUpdatePodcasts(0L)
                }
                ChannelType.MUSIC -> {
                    // Relies on the pager item at index 3 being a MusicFragment; the cast throws
                    // otherwise.
                    val fragment =
                        (requireActivity() as HomeActivity).myPagerAdapter?.getItem(3)
                    (fragment as MusicFragment).updateMusic()
                }
                ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST, ChannelType.FAVORITE_MUSIC -> model.setUpdateFavorites(
                    -1
                )
                else -> {}
            }
        }
        PlayerManager.setChannelType(ChannelType.WORLD)
        notificationService?.update()
        val channel = item as Channel
        requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
            .clearFocus()
        requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
            .closeSearch()
        startPlayer(channel.id)
    }

    /**
     * Utils.isNeedToShowAd decides whether an ad is due at all; if none is due, false is returned
     * and the ad state is left as it is.
     */
    override fun isShowChannelAd(channel: Channel?, position: Int): Boolean {
        var isShowAd = false
        if (Utils.isNeedToShowAd(activity)) {
            isShowAd = showAd(channel!!, position)
        }
        return isShowAd
    }

    /**
     * Replaces the interstitial's listener on each tap so the close callback knows which channel
     * to start. Unlike the listener set in loadInterstitial, this onAdLoaded sets only isLoadedAd,
     * not isShowInterstitialAd.
     */
    private fun setInterstitialListener(
        channel: Channel,
        playerChannel: Channel?,
        position: Int
    ) {
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            // After an interstitial closes, the next ad should be the rewarded one, so that kind
            // is loaded again before the time is saved and playback continues for the tapped
            // channel.
            override fun onAdClosed() {
                isShowInterstitialAd = false
                isLoadedAd = false
                loadRewarded()
                Utils.saveInterstitialTime(context)
                startPlayerAfterAd(channel, playerChannel, position, true)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                isLoadedAd = false
            }
        }
    }

    /**
     * If an ad is loaded, this hides the keyboard, pauses playback that is running or buffering,
     * and shows the chosen kind; playback then continues from that ad's close callback. If no ad
     * is loaded, it requests the chosen kind and returns false. For example, with an interstitial
     * loaded both flags are true, so the interstitial shows and true is returned.
     */
    private fun showAd(channel: Channel, position: Int): Boolean {
        notificationService?.cancelNotification()
        val playerChannel = PlayerManager.getChannel()
        if (isShowInterstitialAd) {
            setInterstitialListener(channel, playerChannel, position)
        }
        if (isLoadedAd) {
            Utils.hideFragmentKeyboard(
                requireActivity(), requireView().findViewById(R.id.countrySearchView)
            )
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PROGRESS, PlayerStatus.IN_PLAY -> {
                    PlayerManager.pausePlay()
                    notificationService?.update()
                }
                else -> {}
            }
            if (isShowInterstitialAd) {
                interstitialAd?.show()
            } else {
                showRewarded(channel, playerChannel, position)
            }
        } else {
            val extras = Bundle()
            // The "max_ad_content_rating" extra set to "G" limits ads to general-audience content;
            // every request in this class uses the same extras.
            extras.putString("max_ad_content_rating", "G")
            val request =
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(request)
            } else {
                loadRewarded()
            }
        }
        return isLoadedAd
    }

    /**
     * Sets up the interstitial once per view; this first listener makes a loaded interstitial the
     * next ad, until setInterstitialListener replaces the listener.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd!!.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }
        }
        interstitialAd!!.loadAd(request)
    }

    /**
     * Creates a fresh RewardedAd on each call, replacing the previous one; once it loads, the next
     * ad to show becomes the rewarded one.
     */
    private fun loadRewarded() {
        rewardedAd = RewardedAd(requireContext(), Constant.REWARDED)
        val serverSideVerificationOptions = ServerSideVerificationOptions.Builder()
            .setUserId("userId")
            .build()
        rewardedAd!!.setServerSideVerificationOptions(serverSideVerificationOptions)
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        val adLoadCallback: RewardedAdLoadCallback =
            object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    isLoadedAd = true
                    isShowInterstitialAd = false
                }
            }
        rewardedAd!!.loadAd(adRequest, adLoadCallback)
    }

    /**
     * Closing the ad and failing to show it lead to the same follow-up, so in both cases the
     * tapped channel still goes on to startPlayerAfterAd.
     */
    private fun showRewarded(channel: Channel, playerChannel: Channel?, position: Int) {
        rewardedAd?.show(requireActivity(), object : RewardedAdCallback() {
            override fun onRewardedAdClosed() {
                initAdAfterShowAd(channel, playerChannel, position)
            }

            override fun onUserEarnedReward(reward: RewardItem) {}
            override fun onRewardedAdFailedToShow(adError: AdError) {
                initAdAfterShowAd(channel, playerChannel, position)
            }
        })
    }

    /**
     * Hands the next turn back to the interstitial: if one is already loaded, the ready flag is
     * set at once; otherwise a new load is requested, and the current listener sets the flag when
     * it loads.
     */
    private fun initAdAfterShowAd(
        channel: Channel,
        playerChannel: Channel?,
        position: Int
    ) {
        isLoadedAd = false
        isShowInterstitialAd = true
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(
            AdMobAdapter::class.java, extras
        ).build()
        if (interstitialAd!!.isLoaded) {
            isLoadedAd = true
        } else {
            interstitialAd?.loadAd(request)
        }
        Utils.saveInterstitialTime(context)
        startPlayerAfterAd(channel, playerChannel, position, true)
    }

    /**
     * If the player was never started, it is started. If it is playing or buffering and isLoadAd
     * is true, tapping the channel already playing (same id) pauses it, while any other channel
     * starts; both callers here pass true. onChannelClick then makes WORLD the active type and
     * opens the player for the channel.
     */
    private fun startPlayerAfterAd(
        channel: Channel,
        playerChannel: Channel?,
        position: Int,
        isLoadAd: Boolean
    ) {
        if (PlayerManager.started!!) {
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> {
                    if (isLoadAd) {
                        if (channel.id ==
                            playerChannel?.id
                        ) {
                            PlayerManager.pausePlay()
                        } else {
                            PlayerManager.start()
                        }
                    } else {
                        PlayerManager.pausePlay()
                    }
                }
                else -> {}
            }
        } else {
            PlayerManager.start()
        }
        onChannelClick(position, channel)
    }

    /**
     * Callback type the host can supply through setWorldFragmentInterface.
     */
    interface WorldFragmentInterface {
        fun onSearch(isFocus: Boolean?)
    }
}
