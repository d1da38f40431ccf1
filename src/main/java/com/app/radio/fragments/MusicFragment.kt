/*
 * Shows a searchable list of songs scraped from a web search page, opens the player for a tapped
 * song, and places interstitial or rewarded ads before playback. When the view is created, the
 * fragment starts loading both kinds of ad. A background coroutine then runs retrieveSongs with
 * the last saved search term, or Constant.COUNTRY if there is none. That call fills one shared
 * song list and, on the UI thread, rebuilds MusicAdapter and passes the list to PlayerManager.
 * isLoadedAd and isShowInterstitialAd are flipped by the ad callbacks, so closing an interstitial
 * makes a rewarded ad next and closing a rewarded ad returns to interstitials; after either
 * closes, startPlayerAfterAd drives PlayerManager and startPlayer shows PlayerFragment.
 */
package com.app.radio.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.MusicAdapter
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Song
import com.app.radio.models.SongDao
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.ui.materialsearchview.MaterialSearchView
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.utils.WrapContentLinearLayoutManager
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
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class MusicFragment : Fragment(), MusicAdapter.RecycleViewClickListener {
    /**
     * Stays null until the first retrieveSongs reaches the UI thread, which is why setPlayerOpen
     * and updateMusic check for null.
     */
    internal var musicAdapter: MusicAdapter? = null
    private var notificationService: NotificationService? = null

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * True once the ad kind currently selected by isShowInterstitialAd has loaded; showAd reads it
     * to decide between showing an ad and requesting one.
     */
    internal var isLoadedAd = false
    /**
     * Chooses the ad kind: true means interstitial, false means rewarded.
     */
    internal var isShowInterstitialAd = true
    /**
     * searchSong reloads only while this is null; nothing in this class assigns it.
     */
    var songTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not a HomeActivity; the service is read once
        // here and reused for player notifications.
        notificationService = (activity as HomeActivity).notificationService
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both loads run at the same time, and whichever load callback arrives last decides
        // isShowInterstitialAd: the interstitial callback sets it to true and the rewarded one
        // sets it to false.
        loadInterstitial()
        loadRewarded()
        // This single list object is passed to both the first fetch and the search listeners, so
        // later searches clear and refill the same list.
        val songs: ArrayList<Song> = ArrayList<Song>()
        requireView().findViewById<RecyclerView>(R.id.musicRecyclerView).addItemDecoration(
            ItemOffsetDecoration(
                Utils.convertDpToPixel(
                    context,
                    2
                )
            )
        )
        requireView().findViewById<RecyclerView>(R.id.musicRecyclerView).layoutManager =
            WrapContentLinearLayoutManager(context)
        // Network and database work runs off the main thread; requireContext throws if the
        // fragment has detached before the coroutine starts.
        GlobalScope.launch {
            val preferences =
                PreferenceManager.getDefaultSharedPreferences(requireContext())
            val lastSearchSong = preferences.getString("lastSearchSong", null)
            if (lastSearchSong == null) {
                retrieveSongs(songs, Constant.COUNTRY)
            } else {
                retrieveSongs(songs, lastSearchSong)
            }
        }
        setOnQueryTextListener(songs)
    }

    /**
     * Runs on the UI thread after each fetch and builds a new adapter each time, so the
     * RecyclerView always receives a fresh adapter.
     */
    private fun initAdapter(songs: ArrayList<Song>) {
        musicAdapter = MusicAdapter(requireContext())
        musicAdapter?.setRecyclerViewClickListener(this)
        PlayerManager.setSongs(songs)
        PlayerManager.setSong()
        musicAdapter?.setSongs(songs)
    }

    fun setPlayerOpen(isPlayerOpen: Boolean) {
        if (musicAdapter != null) {
            musicAdapter!!.setPlayerOpen(isPlayerOpen)
        }
    }

    /**
     * Called from onViewCreated on the main thread, so myLooper returns the main looper and the
     * handler posts to the UI thread.
     */
    private fun setOnQueryTextListener(songs: ArrayList<Song>) {
        val mainLooper: Looper?
        mainLooper = Looper.myLooper()
        val handler = AtomicReference<Handler?>()
        handler.set(Handler(mainLooper!!))
        requireView().findViewById<MaterialSearchView>(R.id.musicSearch)
            .setOnQueryTextListener(MusicFragmentSetOnQueryTextListenerClosure(this, handler, songs))
        requireView().findViewById<MaterialSearchView>(R.id.musicSearch).mSearchEditText
            .setOnEditorActionListener(MusicFragmentSetOnQueryTextListenerOnEditorActionClosure(this, songs))
    }

    // Scrapes the search results page and marks songs already saved as favorites.
    fun retrieveSongs(songs: ArrayList<Song>, keyword: String?) {
        // Any failure inside this block jumps past the loop, whether from the database, the
        // network, a non-numeric data-id or a missing element. The list keeps the songs added
        // before the failure, and the UI update below still runs.
        try {
            val db = DB.sharedInsance()
            // Favorites are read once per search and compared by id with every scraped track.
            val favoriteSongs: List<Song> = db.daoSession!!.getSongDao()?.queryBuilder()
                ?.where(
                    SongDao.Properties.IsFavorite.eq(
                        true
                    )
                )?.list()!!

            // The keyword goes into the path as it is; for example, "rock" requests MUSIC_URL +
            // "/search/f/rock/".
            val connectionSong: Connection = Jsoup.connect(Constant.MUSIC_URL + "/search/f/" + keyword + "/")
            val document: Document = connectionSong.get()
            val songWebElements: Elements = document.getElementsByClass("track")

            // The list is cleared only after the page has loaded, so a failed connection leaves
            // the previous results in place.
            songs.clear()
            for (songWebElement in songWebElements) {
                val song: Song = Song()
                val id: String = songWebElement.attr("data-id")
                val longId: Long = id.toLong()
                // A linear scan per track; a match marks the new Song as a favorite and stops the
                // scan.
                for (favoriteSong in favoriteSongs) {
                    val favoriteId: Long? = favoriteSong.id
                    if (favoriteId != null && favoriteId == longId) {
                        song.isFavorite = true
                        break
                    }
                }
                song.id = longId
                // absUrl resolves a relative data-mp3 value against the page URL.
                song.url = songWebElement.absUrl("data-mp3")
                val artistAndName: Elements = songWebElement.getElementsByClass("playlist-name")
                // The artist is the first link in the first playlist-name element. The title is
                // the first link under the first em found across all playlist-name elements.
                val artist: String = artistAndName.get(0).select("a[href]").get(0).html()
                val title: String = artistAndName.select("em").get(0).select("a[href]").get(0).html()
                song.artist = artist
                song.title = title
                songs.add(song)
            }
        } catch (e: Exception) {
        }
        // If the fragment is no longer attached, activity is null and nothing on screen changes.
        activity?.runOnUiThread(
            Runnable {
                // The view can be gone when the fetch outlives it, for example after navigating
                // away during a slow request.
                if (view == null) return@Runnable
                if (songs.size == 0) {
                    requireView().findViewById<ImageView>(R.id.musicEmptyPanda).setVisibility(View.VISIBLE)
                } else {
                    // The term is saved only when results came back, so a search with no hits does
                    // not replace the stored keyword.
                    PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                        .putString("lastSearchSong", keyword).apply()
                    Utils.hideKeyboard(requireActivity())
                    requireView().findViewById<ImageView>(R.id.musicEmptyPanda).setVisibility(View.GONE)
                }
                // The adapter is rebuilt even for an empty list, so old rows disappear when the
                // empty image is shown.
                initAdapter(songs)
                requireView().findViewById<RecyclerView>(R.id.musicRecyclerView).setAdapter(musicAdapter)
            })
    }

    /**
     * Passes a new list rather than the one held by the search listeners, so those listeners keep
     * their own list.
     */
    fun searchSong() {
        if (songTitle == null) {
            if (requireView().findViewById<RecyclerView>(R.id.musicRecyclerView) != null) {
                GlobalScope.launch {
                    val preferences =
                        PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val lastSearchSong = preferences.getString("lastSearchSong", null)
                    if (lastSearchSong == null) {
                        retrieveSongs(ArrayList(), Constant.COUNTRY)
                    } else {
                        retrieveSongs(ArrayList(), lastSearchSong)
                    }
                }
            }
        }
    }

    /**
     * Configures the player for the music channel type and then either creates PlayerFragment or
     * reopens the one already in the container.
     */
    private fun startPlayer() {
        notificationService?.update()
        updateChannels()
        val args = Bundle()
        args.putString("channelsType", ChannelType.MUSIC.name)
        args.putBoolean("isPodcast", true)
        val playerContainer: FrameLayout? = getActivity()?.findViewById<FrameLayout?>(R.id.playerContainer)
        // An empty container gets a new PlayerFragment with the slide animation; otherwise the
        // existing fragment is cast to PlayerFragment, given the new arguments and reopened.
        if (playerContainer != null && playerContainer.getChildCount() == 0) {
            val ft: FragmentTransaction = getParentFragmentManager().beginTransaction()
            ft.setCustomAnimations(R.anim.slide_top_start_fragment, R.anim.slide_top_end_fragment)
            val newFragment: Fragment = PlayerFragment()
            newFragment.setArguments(args)
            ft.replace(R.id.playerContainer, newFragment).commit()
        } else {
            val fragment = getParentFragmentManager().findFragmentById(R.id.playerContainer) as PlayerFragment
            fragment.setArguments(args)
            fragment.openPlayer()
        }
    }

    /**
     * Asks the screen that matches the current channel type to refresh, through the
     * activity-scoped UpdateViewModel that the fragments share.
     */
    override fun updateChannels() {
        val updateViewModel: UpdateViewModel = ViewModelProviders.of(requireActivity()).get(
            UpdateViewModel::class.java
        )
        when (PlayerManager.getChannelType()) {
            ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_MUSIC, ChannelType.FAVORITE_PODCAST -> updateViewModel.setUpdateFavorites(
                -1
            )
            ChannelType.PODCAST -> {
                // The podcast subcategory is reset before the podcast refresh is requested; the
                // category case below resets categoryId the same way.
                PlayerManager.subcategoryId = -1
                updateViewModel.setUpdatePodcasts(0)
            }
            ChannelType.CATEGORY -> {
                PlayerManager.categoryId = -1
                updateViewModel.setCategoryUpdate(1)
            }
            ChannelType.WORLD -> updateViewModel.setUpdateWorldChannels(-1)
            ChannelType.COUNTRY -> updateViewModel.setUpdateCountryChannels(-1)
            else -> {}
        }
    }

    override fun onSongClick(song: Song) {
        Utils.hideKeyboard(requireActivity())
        startPlayer()
    }

    fun updateMusic() {
        musicAdapter?.setPlayerOpen(false)
        musicAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the listener set in loadInterstitial and captures both songs, so that closing the
     * ad resumes the correct track.
     */
    private fun setInterstitialListener(song: Song, playerSong: Song?) {
        interstitialAd?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            override fun onAdClosed() {
                // Closing an interstitial hands the next turn to a rewarded ad and starts loading
                // one.
                isShowInterstitialAd = false
                isLoadedAd = false
                loadRewarded()
                Utils.saveInterstitialTime(context)
                startPlayerAfterAd(song, playerSong)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                isLoadedAd = false
            }
        })
    }

    /**
     * Returns whether an ad was ready when called. For example, when nothing has loaded, the
     * current kind is requested and false is returned; when an ad is ready, it is shown and true
     * is returned.
     */
    private fun showAd(song: Song): Boolean {
        val playerSong: Song? = PlayerManager.getSong()
        if (isShowInterstitialAd) {
            setInterstitialListener(song, playerSong)
        }
        if (isLoadedAd) {
            // Playback is paused before the ad appears so the audio does not continue under it.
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
                showRewarded(song, playerSong)
            }
        } else {
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "G")
            val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(request)
            } else {
                loadRewarded()
            }
        }
        // Showing an ad is asynchronous, so the close callbacks that clear this flag run later and
        // true is still returned here.
        return isLoadedAd
    }

    /**
     * The listener attached here only marks the interstitial as ready; showAd later replaces it
     * with one that also starts playback.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd!!.setAdUnitId(Constant.INTERSTITIAL)
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }
        })
        interstitialAd!!.loadAd(request)
    }

    private fun loadRewarded() {
        // Each call creates a new RewardedAd and replaces the previous one.
        rewardedAd = RewardedAd(requireContext(), Constant.REWARDED)
        val verification: ServerSideVerificationOptions =
            ServerSideVerificationOptions.Builder().setUserId("userId").build()
        rewardedAd!!.setServerSideVerificationOptions(verification)
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        rewardedAd!!.loadAd(
            request,
            object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    isLoadedAd = true
                    isShowInterstitialAd = false
                }
            })
    }

    /**
     * A closed ad and an ad that fails to show both lead to the same follow-up; earning the reward
     * triggers nothing extra.
     */
    private fun showRewarded(song: Song, playerSong: Song?) {
        rewardedAd?.show(
            requireActivity(),
            object : RewardedAdCallback() {
                override fun onRewardedAdClosed() {
                    initAdAfterShowAd(song, playerSong)
                }

                override fun onUserEarnedReward(rewardItem: RewardItem) {
                }

                override fun onRewardedAdFailedToShow(adError: AdError) {
                    initAdAfterShowAd(song, playerSong)
                }
            })
    }

    /**
     * Gives the next turn to the interstitial. If one is already loaded, it is only marked ready;
     * otherwise a new load is requested.
     */
    private fun initAdAfterShowAd(song: Song, playerSong: Song?) {
        isLoadedAd = false
        isShowInterstitialAd = true
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request: AdRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        if (interstitialAd!!.isLoaded) {
            isLoadedAd = true
        } else {
            interstitialAd?.loadAd(request)
        }
        // Records when this ad ran, then continues with playback.
        Utils.saveInterstitialTime(context)
        startPlayerAfterAd(song, playerSong)
    }

    /**
     * If the player has started and is playing or loading, tapping the song that was current
     * before the ad pauses it, and any other song starts. If the player has started but is idle,
     * nothing changes. If it has not started, playback starts.
     */
    private fun startPlayerAfterAd(song: Song, playerSong: Song?) {
        if (PlayerManager.started!!) {
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> if (song.id == playerSong?.id) {
                    PlayerManager.pausePlay()
                } else {
                    PlayerManager.start()
                }
                else -> {}
            }
        } else {
            PlayerManager.start()
        }
        startPlayer()
    }

    /**
     * Called by the adapter. It returns false without touching ads when Utils reports no ad is
     * needed, and otherwise returns the result of showAd.
     */
    override fun isShowMusicAd(song: Song?, position: Int): Boolean {
        return if (Utils.isNeedToShowAd(activity)) {
            showAd(song!!)
        } else false
    }
}
