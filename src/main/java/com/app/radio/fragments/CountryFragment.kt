/*
 * Shows a searchable list of radio channels belonging to the first category whose isWorld flag is
 * false, read from the local database in ascending Priority order. A tap goes through
 * isShowChannelAd and showAd: when Utils says an ad is due, an interstitial or rewarded ad is
 * shown first, and its close callback starts or pauses PlayerManager and then calls
 * onChannelClick, which tells the previously active channel list to refresh and opens
 * PlayerFragment. The two shared flags isLoadedAd and isShowInterstitialAd record whether an ad is
 * ready and which format it is. The list redraws on a local sync broadcast, on the shared
 * UpdateViewModel's country LiveData, on PlayerManager status callbacks and on every change to the
 * search text.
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

class CountryFragment : DialogFragment(), PlayerManager.CountryChannelsStatusInterface,
    ChannelsAdapter.RecycleViewClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity is cast to HomeActivity, so hosting this fragment in any other
        // activity throws a ClassCastException here.
        notificationService = (getActivity() as HomeActivity).notificationService
    }

    private var homeFragmentInterface: HomeFragmentInterface? = null
    private var notificationService: NotificationService? = null
    private var channelsAdapter: ChannelsAdapter? = null
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Whether the ad format currently selected by isShowInterstitialAd has finished loading;
     * showAd returns this flag to its caller.
     */
    private var isLoadedAd = false
    /**
     * True selects the interstitial and false the rewarded ad. Load callbacks set it, and it is
     * reset after each ad closes, so the formats alternate.
     */
    private var isShowInterstitialAd = true

    fun setHomeFragmentInterface(homeFragmentInterface: HomeFragmentInterface?) {
        this.homeFragmentInterface = homeFragmentInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_country, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment for PlayerManager status callbacks, which arrive in
        // onUpdateStatus and redraw the rows.
        PlayerManager.setCountryChannelsStatusInterface(this)
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView).addItemDecoration(
            ItemOffsetDecoration(
                Utils.convertDpToPixel(
                    context, 2
                )
            )
        )

        // Both loads run at once, and whichever load callback fires last decides the format. For
        // example, if the interstitial loads first and the rewarded ad loads second,
        // isShowInterstitialAd ends up false and the next tap shows the rewarded ad.
        loadInterstitial()
        loadRewarded()

        // The adapter is built before it is attached to the RecyclerView, because initAdapter
        // creates a new instance each time.
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.countryChannelsRecycleView).adapter =
            channelsAdapter
        // Registered here and unregistered in onDestroyView, so sync results only reach a fragment
        // that still has a view.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            synchronisationReceiver,
            IntentFilter("synchronisationFinish")
        )
        val model = ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)
        // The observer is bound to the view lifecycle. Each emission clears the adapter's
        // player-open state and redraws all rows, whatever integer arrives.
        model.getUpdateCountryChannels().observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                if (channelsAdapter != null) {
                    channelsAdapter!!.setPlayerOpen(false)
                }
                if (channelsAdapter != null) {
                    channelsAdapter!!.notifyDataSetChanged()
                }
            }
        })

        setOnQueryTextListener()
    }

    private fun setOnQueryTextListener() {
        requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
            .setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
                // A submit filters the list and clears focus, which closes the keyboard. A text
                // change filters on every keystroke without closing it.
                override fun onQueryTextSubmit(query: String): Boolean {
                    updateChannelsFromQuery(query)
                    requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
                        .clearFocus()
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    updateChannelsFromQuery(newText)
                    return true
                }
            })
    }

    fun setPlayerOpen(isPlayerOpen: Boolean) {
        if (channelsAdapter != null) {
            channelsAdapter!!.setPlayerOpen(isPlayerOpen)
        }
    }

    private fun handleOpenKeyboardEvent(recyclerView: RecyclerView) {
        recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            // The list shrank because the keyboard opened: keep the first item visible
            if (bottom < oldBottom) {
                recyclerView.scrollToPosition(0)
            }
        }
    }

    private fun setInterstitialListener(
        channel: Channel,
        playerChannel: Channel?,
        position: Int
    ) {
        // Replaces the listener installed by loadInterstitial so that closing the ad resumes with
        // this tapped channel. This listener's onAdLoaded sets only isLoadedAd and does not set
        // the format flag.
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            override fun onAdClosed() {
                // After an interstitial, the next ad is switched to rewarded and one starts
                // loading. The show time is saved for Utils, and the tapped channel then continues
                // to the player.
                isShowInterstitialAd = false
                isLoadedAd = false
                val extras = Bundle()
                extras.putString("max_ad_content_rating", "G")
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                loadRewarded()
                Utils.saveInterstitialTime(context)
                startPlayerAfterAd(channel, playerChannel, position, true)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                isLoadedAd = false
            }
        }
    }

    private fun showAd(channel: Channel, position: Int): Boolean {
        // Any playback notification is cancelled before the ad decision. playerChannel captures
        // the channel that was active before the ad, so it can be compared with the tap after the
        // ad closes.
        notificationService?.cancelNotification()
        val playerChannel = PlayerManager.getChannel()
        if (isShowInterstitialAd) {
            setInterstitialListener(channel, playerChannel, position)
        }
        // Only a ready ad pauses playback and is shown. Otherwise, a load of the selected format
        // is started and the method returns false for this tap.
        if (isLoadedAd) {
            Utils.hideFragmentKeyboard(
                requireActivity(),
                requireView().findViewById<MaterialSearchView>(R.id.countrySearchView)
            )
            // Playback is paused while it is running or buffering, and the notification is
            // refreshed to match. Any other status is left unchanged.
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PROGRESS, PlayerStatus.IN_PLAY -> {
                    PlayerManager.pausePlay()
                    notificationService?.update()
                }
                else -> {
                }
            }
            if (isShowInterstitialAd) {
                interstitialAd?.show()
            } else {
                showRewarded(channel, playerChannel, position)
            }
        } else {
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "G")
            val adRequest =
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(adRequest)
            } else {
                loadRewarded()
            }
        }
        // Returns the flag's value at this point, so true means an ad was just asked to show and
        // the channel will be started from that ad's close callback.
        return isLoadedAd
    }

    //Interstitial
    private fun loadInterstitial() {
        // Each call creates a new InterstitialAd and drops the old one. Its first listener marks
        // interstitial as the ready format once the ad loads.
        interstitialAd = InterstitialAd(context)
        interstitialAd!!.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        // AdMob's max_ad_content_rating extra set to G limits the request to general-audience ads;
        // every ad request in this class uses the same extra.
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        if (interstitialAd != null) {
            interstitialAd!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    isLoadedAd = true
                    isShowInterstitialAd = true
                }
            }
        }
        interstitialAd?.loadAd(adRequest)
    }


    //Rewarded

    private fun loadRewarded() {
        // Each call replaces rewardedAd with a fresh instance. A successful load marks the ad as
        // ready and switches the format to rewarded.
        rewardedAd = RewardedAd(requireContext(), Constant.REWARDED)
        val options =
            ServerSideVerificationOptions.Builder().setUserId("userId").build()
        rewardedAd?.setServerSideVerificationOptions(options)
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        if (rewardedAd != null) {
            rewardedAd!!.loadAd(adRequest, object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    isLoadedAd = true
                    isShowInterstitialAd = false
                }
            })
        }
    }

    private fun showRewarded(channel: Channel, playerChannel: Channel?, position: Int) {
        // Both a normal close and a failure to show lead to initAdAfterShowAd, so the tapped
        // channel is started either way. The reward itself is ignored.
        rewardedAd?.show(requireActivity(), object : RewardedAdCallback() {
            override fun onRewardedAdClosed() {
                initAdAfterShowAd(channel, playerChannel, position)
            }

            override fun onUserEarnedReward(reward: RewardItem) {
            }

            override fun onRewardedAdFailedToShow(adError: AdError) {
                initAdAfterShowAd(channel, playerChannel, position)
            }
        })
    }

    /**
     * After a rewarded ad, the format goes back to interstitial. An interstitial that is already
     * loaded is marked ready at once, and otherwise a new one is requested.
     */
    private fun initAdAfterShowAd(channel: Channel, playerChannel: Channel?, position: Int) {
        isLoadedAd = false
        isShowInterstitialAd = true
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        // Assumes loadInterstitial has already created interstitialAd, which onViewCreated does
        // before any tap can reach here.
        if (interstitialAd!!.isLoaded) {
            isLoadedAd = true
        } else {
            interstitialAd?.loadAd(adRequest)
        }
        Utils.saveInterstitialTime(context)
        startPlayerAfterAd(channel, playerChannel, position, true)
    }

    private fun startPlayerAfterAd(
        channel: Channel,
        playerChannel: Channel?,
        position: Int,
        isLoadAd: Boolean
    ) {
        // If the player has never started, it is started directly. If it is running or buffering,
        // the player is paused when the tapped channel has the same id as the one captured before
        // the ad, and started otherwise. In any other status, nothing changes. Example: captured
        // id 5 and tapped id 5 gives pausePlay, while tapped id 7 gives start.
        if (PlayerManager.started!!) {
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> if (isLoadAd) {
                    if (channel.id == playerChannel?.id) {
                        PlayerManager.pausePlay()
                    } else {
                        PlayerManager.start()
                    }
                } else {
                    PlayerManager.pausePlay()
                }
                else -> {
                }
            }
        } else {
            PlayerManager.start()
        }
        // The click handling always runs after the player decision, so the list refresh and the
        // opening of the player follow every ad.
        onChannelClick(position, channel)
    }

    override fun onStop() {
        // Hides the soft keyboard with the search view's window token before the fragment stops.
        val imm: InputMethodManager =
            getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<MaterialSearchView?>(R.id.countrySearchView)
            ?.windowToken, 0)
        super.onStop()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(synchronisationReceiver)
        super.onDestroyView()
    }

    private val synchronisationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads the full unfiltered channel list from the database after a sync and redraws
            // it.
            val channels = fullChannels()
            if (channels != null) {
                if (channelsAdapter != null) {
                    channelsAdapter!!.setChannels(channels)
                }
            }
            if (channelsAdapter != null) {
                channelsAdapter!!.notifyDataSetChanged()
            }
        }
    }


    /**
     * Delegates to the adapter and does nothing when the adapter has not been created yet.
     */
    fun removeAds() {
        if (channelsAdapter != null) {
            channelsAdapter!!.removeAds()
        }
    }

    fun updateChannels() {
        if (channelsAdapter != null) {
            channelsAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A null or empty query restores the full list. Otherwise, matching is a case-insensitive
     * substring test in the default locale, and channels with a null name are dropped. Example:
     * the query "Rock" keeps a channel named "Classic rock FM".
     */
    private fun updateChannelsFromQuery(query: String?) {
        var countryChannels = fullChannels()
        if (query != null && !query.isEmpty()) {
            val filteredCountryChannels: MutableList<Channel> = ArrayList()
            for (channel in countryChannels!!) {
                if (channel.name != null) {
                    if (channel.name.lowercase(Locale.getDefault())
                            .contains(query.lowercase(Locale.getDefault()))
                    ) {
                        filteredCountryChannels.add(channel)
                    }
                }
            }
            countryChannels = filteredCountryChannels
        }
        if (countryChannels != null && channelsAdapter != null) {
            channelsAdapter!!.setChannels(countryChannels!!)
        }
        if (channelsAdapter != null) {
            channelsAdapter!!.notifyDataSetChanged()
        }
    }


    interface HomeFragmentInterface {
        fun onSearch(isFocus: Boolean?)
    }

    private fun initAdapter() {
        // Channels are read before the adapter exists. Registering this fragment as the click
        // listener routes taps to onChannelClick and isShowChannelAd.
        val countryChannels = fullChannels()
        channelsAdapter = ChannelsAdapter(context)
        if (countryChannels != null && channelsAdapter != null) {
            channelsAdapter!!.setChannels(countryChannels)
        }
        channelsAdapter?.setRecycleViewClickListener(this)
    }

    override fun onChannelClick(position: Int?, item: Any?) {
        val model = ViewModelProviders.of(requireActivity()).get(
            UpdateViewModel::class.java
        )
        when (PlayerManager.getChannelType()) {
            ChannelType.WORLD -> model.setUpdateWorldChannels(-1)
            ChannelType.MUSIC -> {
                // Takes pager page 3 and casts it to MusicFragment, so the pager order must keep
                // that fragment at index 3.
                val musicFragment: MusicFragment =
                    (requireActivity() as HomeActivity).myPagerAdapter?.getItem(3) as MusicFragment
                musicFragment.updateMusic()
            }
            ChannelType.CATEGORY -> {
                PlayerManager.categoryId = -1L
                // Resets PlayerManager.categoryId to -1 and forwards the tap position, which must
                // not be null for a category channel.
                model.setCategoryUpdate(position!!)
            }
            ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_MUSIC, ChannelType.FAVORITE_PODCAST -> model.setUpdateFavorites(
                -1
            )
            ChannelType.PODCAST -> {
                PlayerManager.subcategoryId = -1L
                model.setUpdatePodcasts(0L)
            }
            else -> {
            }
        }
        // The clicked item must be a Channel, or the cast throws.
        val channel = item as Channel
        PlayerManager.setChannelType(ChannelType.COUNTRY)
        notificationService?.update()
        startPlayer(channel.id)
    }

    override fun isShowChannelAd(channel: Channel?, position: Int): Boolean {
        // When no ad is due, it returns false without showing anything. The channel must be
        // non-null only when an ad is due.
        return if (Utils.isNeedToShowAd(getActivity())) {
            showAd(channel!!, position)
        } else false
    }

    /**
     * Passes the channel id and the COUNTRY type name as the player's arguments.
     */
    private fun startPlayer(channelId: Long) {
        val channelInfo = Bundle()
        channelInfo.putLong("id", channelId)
        channelInfo.putString("channelsType", ChannelType.COUNTRY.name)
        val frameLayout: FrameLayout? = getActivity()?.findViewById(R.id.playerContainer)
        // An empty player container gets a new PlayerFragment with a slide animation. A container
        // that already has a child reuses the existing PlayerFragment, swaps its arguments and
        // calls openPlayer.
        if (frameLayout != null && frameLayout.childCount == 0) {
            getParentFragmentManager().beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_top_start_fragment, R.anim.slide_top_end_fragment
                ).replace(R.id.playerContainer, PlayerFragment().apply {
                    arguments = channelInfo
                }).commit()
        } else {
            val playerFragment =
                getParentFragmentManager().findFragmentById(R.id.playerContainer) as PlayerFragment
            playerFragment.arguments = channelInfo
            playerFragment.openPlayer()
        }
    }

    private fun fullChannels(): MutableList<Channel>? {
        // Returns an empty list rather than null when no country category exists. Otherwise, it
        // returns the channels whose cat_id equals that category's id, in ascending Priority
        // order.
        var fullChannels: MutableList<Channel> = ArrayList()
        val country = countryCategory()
        if (country != null) {
            fullChannels =
                DB.sharedInsance().daoSession.channelDao.queryBuilder()
                    .where(ChannelDao.Properties.Cat_id.eq(country.id))
                    .orderAsc(ChannelDao.Properties.Priority).list()
        }
        return fullChannels
    }

    private fun countryCategory(): Category? {
        // Loads every category and picks the first one whose isWorld is explicitly false. A null
        // isWorld is skipped, and the method returns null when nothing matches.
        val categories =
            DB.sharedInsance().daoSession.categoryDao.loadAll()
        var country: Category? = null
        for (category in categories) {
            if (category.isWorld != null && !category.isWorld) {
                country = category
                break
            }
        }
        return country
    }

    /**
     * PlayerManager callback; it redraws every row so play-state indicators follow the player.
     */
    override fun onUpdateStatus() {
        if (channelsAdapter != null) {
            channelsAdapter!!.notifyDataSetChanged()
        }
    }
}
