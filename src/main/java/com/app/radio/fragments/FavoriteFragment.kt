/*
 * Shows the user's favorite radio channels, podcasts and songs as three lists read from the local
 * database, each collapsed to two rows with a more/less toggle. A row click first passes through
 * the ad gate (showAd), which may pause playback, show an interstitial or rewarded ad and replay
 * the click once the ad closes. Without an ad, the click records the new ChannelType in
 * PlayerManager and opens or reuses a PlayerFragment in the host's player container. Two
 * activity-scoped view models push updates back: FavoritesViewModel re-queries a section after a
 * favorite changes, and UpdateViewModel scrolls to and expands the row being played.
 * PlayerManager.channelType is the shared state that decides which section reacts to each of these
 * events.
 */
package com.app.radio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ChannelsAdapter
import com.app.radio.adapters.MusicAdapter
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Channel
import com.app.radio.models.ChannelDao
import com.app.radio.models.Song
import com.app.radio.models.SongDao
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.FavoritesViewModel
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

/**
 * Acts as the click listener for both adapter types, so every row click and ad check in the three
 * lists comes back to this fragment.
 */
@Suppress("CAST_NEVER_SUCCEEDS")
class FavoriteFragment : Fragment(), ChannelsAdapter.RecycleViewClickListener,
    MusicAdapter.RecycleViewClickListener {

    /**
     * All three adapters stay null until onViewCreated builds them, so the ?. calls made before
     * then do nothing.
     */
    private var favoriteChannelsAdapter: ChannelsAdapter? = null
    private var favoritePodcastsAdapter: ChannelsAdapter? = null
    private var favoriteMusicAdapter: MusicAdapter? = null

    /**
     * Both ad objects are replaced on every reload, so listeners and callbacks always belong to
     * the latest instance.
     */
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * True when an ad of either kind is ready to show. It is set by the load callbacks and cleared
     * after an ad is shown or fails to load.
     */
    private var isLoadedAd = false

    private var notificationService: NotificationService? = null
    /**
     * Chooses which ad kind is used next: true means interstitial, false means rewarded. The load
     * and close callbacks flip it, so the two kinds tend to alternate.
     */
    private var isShowInterstitialAd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a HomeActivity. The non-null assertion throws if the fragment is
        // created before it is attached to one.
        notificationService = (activity as HomeActivity?)!!.notificationService
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Radio channels are favorites whose IsPodcast flag is null or false, ordered by Priority.
        // Podcasts need the flag to be true, so a row with a null flag is always counted as a
        // channel.
        val dao = DB.sharedInsance().daoSession.channelDao
        val favoritedChannels = dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
            .whereOr(ChannelDao.Properties.IsPodcast.isNull, ChannelDao.Properties.IsPodcast.eq(false))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val favoritedPodcasts = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.IsFavorite.eq(1))
            .where(ChannelDao.Properties.IsPodcast.eq(true))
            .orderAsc(ChannelDao.Properties.Priority).list()
        // Songs are read without an ORDER BY clause, so their order is whatever the database
        // returns.
        val favoritedMusic = DB.sharedInsance().daoSession.songDao.queryBuilder()
            .where(SongDao.Properties.IsFavorite.eq(true)).list()

        // The empty-state image appears only when all three queries come back empty. A non-empty
        // section is enough to keep it hidden.
        if (favoritedMusic.size == 0 && favoritedChannels.size == 0 && favoritedPodcasts.size == 0) {
            requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility = View.VISIBLE
        }
        // The casts turn the query results into the ArrayList type the adapters' setters accept.
        initChannelsAdapter(favoritedChannels as ArrayList<Channel>)
        initPodcastsAdapter(favoritedPodcasts as ArrayList<Channel>)
        initMusicAdapter(favoritedMusic as ArrayList<Song>)
        // The more/less listeners are attached after the adapters exist, because each toggle
        // writes to its adapter.
        setOnClickListener()
        // Both ad kinds start loading at once. Whichever load finishes later decides the starting
        // value of isShowInterstitialAd.
        loadInterstitial()
        loadRewarded()
        initFavoritesUpdateViewModel()
        initUpdateFavoritesPlayerViewModel()
    }

    private fun initUpdateFavoritesPlayerViewModel() {
        val viewModel = ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)
        // The observer is tied to viewLifecycleOwner, so it stops once the view is destroyed and
        // requireView inside it is only reached while a view exists.
        viewModel.getUpdateFavorites().observe(viewLifecycleOwner, object : Observer<Int> {
            // item is the row position to scroll to, or -1 for no scroll. Only the section
            // matching the current channel type reacts.
            override fun onChanged(item: Int) {
                when (PlayerManager.channelType) {
                    ChannelType.FAVORITE_CHANNEL -> {
                        if (item != -1) {
                            requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView)
                                .scrollToPosition(item)
                        }
                        val dao = DB.sharedInsance().daoSession.channelDao
                        val favorites =
                            dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
                                .whereOr(
                                    ChannelDao.Properties.IsPodcast.isNull,
                                    ChannelDao.Properties.IsPodcast.eq(false)
                                )
                                .orderAsc(ChannelDao.Properties.Priority).list()

                        // Collapsed sections show two rows, so a playing item at index 2 or later
                        // would be hidden. Example: favorites A,B,C,D with C playing gives index
                        // 2, so the size grows to 4 and the label switches to less. If the item is
                        // absent, indexOf returns -1 and nothing expands.
                        if (favorites.indexOf(PlayerManager.channel) >= 2) {
                            favoriteChannelsAdapter?.setFavoritesSize(favorites.size)
                            requireView().findViewById<TextView>(R.id.moreChannels)
                                .text = getString(R.string.less)
                        }
                        // The adapter's player-open state is cleared and every row is redrawn so
                        // the playing row's look is refreshed.
                        favoriteChannelsAdapter?.setPlayerOpen(false)
                        favoriteChannelsAdapter?.notifyDataSetChanged()
                    }
                    ChannelType.FAVORITE_PODCAST -> {
                        if (item != -1) {
                            requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView)
                                .scrollToPosition(item)
                        }
                        val dao = DB.sharedInsance().daoSession.channelDao
                        val favorites = dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
                            .where(ChannelDao.Properties.IsPodcast.eq(true))
                            .orderAsc(ChannelDao.Properties.Priority).list()
                        if (favorites.indexOf(PlayerManager.channel) >= 2) {
                            favoritePodcastsAdapter?.setFavoritesSize(favorites.size)
                            requireView().findViewById<TextView>(R.id.morePodcasts)
                                .text = getString(R.string.less)
                        }
                        favoritePodcastsAdapter?.setPlayerOpen(false)
                        favoritePodcastsAdapter?.notifyDataSetChanged()
                    }
                    ChannelType.FAVORITE_MUSIC -> {
                        if (item != -1) {
                            requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView)
                                .scrollToPosition(item)
                        }

                        val favorites =
                            DB.sharedInsance().daoSession.songDao.queryBuilder().where(
                                SongDao.Properties.IsFavorite.eq(true)
                            ).list()
                        // For songs, the playing item is PlayerManager.song instead of
                        // PlayerManager.channel, and the list is re-read without ordering, as in
                        // onViewCreated.
                        if (favorites.indexOf(PlayerManager.song) >= 2) {
                            favoriteMusicAdapter?.favoritesSize = favorites.size
                            requireView().findViewById<TextView>(R.id.moreMusic)
                                .text = getString(R.string.less)
                        }
                        favoriteMusicAdapter?.setPlayerOpen(false)
                        favoriteMusicAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Registers the three more/less toggles. Each toggle keeps its state only in its own label
     * text, so changing the strings or setting the label elsewhere changes the toggle's behavior.
     */
    fun setOnClickListener() {
        requireView().findViewById<TextView>(R.id.moreChannels).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // The query runs on every click, so expanding uses the current favorite count
                // rather than the count from when the view was built.
                val favorites = DB.sharedInsance().daoSession.channelDao.queryBuilder()
                    .where(ChannelDao.Properties.IsFavorite.eq(1))
                    .whereOr(ChannelDao.Properties.IsPodcast.isNull,
                             ChannelDao.Properties.IsPodcast.eq(false))
                    .orderAsc(ChannelDao.Properties.Priority).list()
                // The label doubles as the state. Reading "more" means the section is collapsed,
                // so it expands to the full count, e.g. 5 rows; any other text collapses it back
                // to 2.
                if (requireView().findViewById<TextView>(R.id.moreChannels).text.toString() == getString(R.string.more)) {
                    favoriteChannelsAdapter?.setFavoritesSize(favorites.size)
                    requireView().findViewById<TextView>(R.id.moreChannels).text =
                        getString(R.string.less)
                } else {
                    favoriteChannelsAdapter?.setFavoritesSize(2)
                    requireView().findViewById<TextView>(R.id.moreChannels).text =
                        getString(R.string.more)
                }
                // The adapter is redrawn after each change, since the size setters alone are not
                // followed by a refresh here.
                favoriteChannelsAdapter?.notifyDataSetChanged()
            }
        })

        requireView().findViewById<TextView>(R.id.moreMusic).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                val favorites =
                    DB.sharedInsance().daoSession.songDao.queryBuilder().where(
                        SongDao.Properties.IsFavorite.eq(true)
                    ).list()
                // Music toggles the adapter's favoritesSize property directly instead of calling a
                // setter, with the same two-row collapsed size.
                if (requireView().findViewById<TextView>(R.id.moreMusic).text.toString() == getString(R.string.more)) {
                    favoriteMusicAdapter?.favoritesSize = favorites.size
                    requireView().findViewById<TextView>(R.id.moreMusic).text =
                        getString(R.string.less)
                } else {
                    favoriteMusicAdapter?.favoritesSize = 2
                    requireView().findViewById<TextView>(R.id.moreMusic).text =
                        getString(R.string.more)
                }
                favoriteMusicAdapter?.notifyDataSetChanged()
            }
        })

        requireView().findViewById<TextView>(R.id.morePodcasts)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val favorites =
                        DB.sharedInsance().daoSession.channelDao.queryBuilder().where(
                            ChannelDao.Properties.IsFavorite.eq(1)
                        ).where(ChannelDao.Properties.IsPodcast.eq(true))
                            .orderAsc(ChannelDao.Properties.Priority).list()
                    // Same label-as-state rule as the channel toggle, using the podcast-only query
                    // for the expanded count.
                    if (requireView().findViewById<TextView>(R.id.morePodcasts).text.toString() == getString(
                            R.string.more
                        )
                    ) {
                        favoritePodcastsAdapter?.setFavoritesSize(favorites.size)
                        requireView().findViewById<TextView>(R.id.morePodcasts).text =
                            getString(R.string.less)
                    } else {
                        favoritePodcastsAdapter?.setFavoritesSize(2)
                        requireView().findViewById<TextView>(R.id.morePodcasts).text =
                            getString(R.string.more)
                    }
                    favoritePodcastsAdapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Forwards the player's open state to the adapter of whichever favorites section is now
     * playing. Any other channel type is ignored.
     */
    fun setPlayerOpen(isPlayerOpen: Boolean) {
        when (PlayerManager.channelType) {
            ChannelType.FAVORITE_MUSIC -> {
                favoriteMusicAdapter?.setPlayerOpen(isPlayerOpen)
            }
            ChannelType.FAVORITE_CHANNEL -> {
                favoriteChannelsAdapter?.setPlayerOpen(isPlayerOpen)
            }
            ChannelType.FAVORITE_PODCAST -> {
                favoritePodcastsAdapter?.setPlayerOpen(isPlayerOpen)
            }
        }
    }

    private fun initFavoritesUpdateViewModel() {
        // The FavoritesViewModel is scoped to the activity, so a favorite toggled on any screen
        // sharing that activity reaches this observer.
        val viewModel = ViewModelProviders.of(requireActivity()).get(FavoritesViewModel::class.java)
        viewModel.getFavorite().observe(viewLifecycleOwner, object : Observer<Boolean> {
            // The posted Boolean is not read. Only the current channel type picks the section to
            // refresh, and a null or unlisted type refreshes nothing.
            override fun onChanged(item: Boolean) {
                when (PlayerManager.channelType) {
                    // Plain radio types (country, category, world) also refresh the channel
                    // section, because a channel favorited from those lists belongs there.
                    ChannelType.FAVORITE_CHANNEL, ChannelType.COUNTRY, ChannelType.CATEGORY, ChannelType.WORLD -> {
                        updateFavoriteChannels()
                    }
                    ChannelType.FAVORITE_PODCAST, ChannelType.PODCAST -> {
                        updateFavoritePodcasts()
                    }
                    ChannelType.FAVORITE_MUSIC, ChannelType.MUSIC -> {
                        updateFavoriteMusic()
                    }
                }
            }
        })
    }


    /**
     * Display rule: 0 items hides the list; 1 item shows title and list with size 1; 2 or more
     * shows the title with size 2; more than 2 also shows the more button. Example: 5 channels
     * show 2 rows plus more.
     */
    private fun initChannelsAdapter(favoritedChannels: ArrayList<Channel>) {
        favoriteChannelsAdapter = ChannelsAdapter(requireContext())
        if (favoritedChannels.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).visibility =
                View.GONE
        }
        if (favoritedChannels.size == 1) {
            requireView().findViewById<TextView>(R.id.channelsTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).visibility =
                View.VISIBLE
            favoriteChannelsAdapter?.setFavoritesSize(favoritedChannels.size)
        }
        if (favoritedChannels.size >= 2) {
            requireView().findViewById<TextView>(R.id.channelsTitle).visibility = View.VISIBLE
            favoriteChannelsAdapter?.setFavoritesSize(2)
            if (favoritedChannels.size > 2) {
                requireView().findViewById<TextView>(R.id.moreChannels).visibility = View.VISIBLE
            }
        }
        // Data, favorite mode and click listener are set on the adapter before it is attached to
        // the RecyclerView, so the first layout already uses them.
        favoriteChannelsAdapter?.setChannels(favoritedChannels)
        favoriteChannelsAdapter?.setFavorite(true)
        favoriteChannelsAdapter?.setRecycleViewClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).layoutManager =
            LinearLayoutManager(context)
        // The decoration spacing is 2 dp converted to pixels. It is added once per view creation,
        // since this runs only from onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).addItemDecoration(
            ItemOffsetDecoration(Utils.convertDpToPixel(context, 2)))
        requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).adapter =
            favoriteChannelsAdapter
    }

    /**
     * Same visibility and size rules as initChannelsAdapter, applied to the podcast section and
     * its own title and more button.
     */
    private fun initPodcastsAdapter(favoritedPodcasts: ArrayList<Channel>) {
        favoritePodcastsAdapter = ChannelsAdapter(requireContext())
        if (favoritedPodcasts.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).visibility =
                View.GONE
        }
        if (favoritedPodcasts.size == 1) {
            requireView().findViewById<TextView>(R.id.podcastsTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).visibility =
                View.VISIBLE
            favoritePodcastsAdapter?.setFavoritesSize(favoritedPodcasts.size)
        }
        if (favoritedPodcasts.size >= 2) {
            requireView().findViewById<TextView>(R.id.podcastsTitle).visibility = View.VISIBLE
            favoritePodcastsAdapter?.setFavoritesSize(2)
            if (favoritedPodcasts.size > 2) {
                requireView().findViewById<TextView>(R.id.morePodcasts).visibility = View.VISIBLE
            }
        }
        
        favoritePodcastsAdapter?.setChannels(favoritedPodcasts)
        favoritePodcastsAdapter?.setFavorite(true)
        favoritePodcastsAdapter?.setRecycleViewClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).addItemDecoration(
            ItemOffsetDecoration(Utils.convertDpToPixel(context, 2)))
        requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).adapter =
            favoritePodcastsAdapter
    }

    /**
     * Same rules for songs. The context is taken once through requireContext and reused for the
     * adapter, the layout manager and the spacing.
     */
    private fun initMusicAdapter(favoritedMusic: ArrayList<Song>) {
        val context = requireContext()
        favoriteMusicAdapter = MusicAdapter(context)
        if (favoritedMusic.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).visibility =
                View.GONE
        }
        if (favoritedMusic.size == 1) {
            requireView().findViewById<TextView>(R.id.musicTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).visibility =
                View.VISIBLE
            favoriteMusicAdapter?.favoritesSize = favoritedMusic.size
        }
        if (favoritedMusic.size >= 2) {
            requireView().findViewById<TextView>(R.id.musicTitle).visibility = View.VISIBLE
            favoriteMusicAdapter?.favoritesSize = 2
            if (favoritedMusic.size > 2) {
                requireView().findViewById<TextView>(R.id.moreMusic).visibility = View.VISIBLE
            }
        }
        
        favoriteMusicAdapter?.setSongs(favoritedMusic)
        favoriteMusicAdapter?.isFavorite = true
        favoriteMusicAdapter?.setRecyclerViewClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).addItemDecoration(
            ItemOffsetDecoration(Utils.convertDpToPixel(context, 2)))
        requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).adapter =
            favoriteMusicAdapter
    }

    /**
     * Rebuilds the channel section after a favorite change. All three lists are re-queried because
     * the empty-state image depends on the other two sections too.
     */
    private fun updateFavoriteChannels() {
        val dao = DB.sharedInsance().daoSession.channelDao
        val favoritedChannels = dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
            .whereOr(ChannelDao.Properties.IsPodcast.isNull, ChannelDao.Properties.IsPodcast.eq(false))
            .orderAsc(ChannelDao.Properties.Priority).list()
        
        val favoritedPodcasts = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.IsFavorite.eq(1))
            .where(ChannelDao.Properties.IsPodcast.eq(true))
            .orderAsc(ChannelDao.Properties.Priority).list()
        
        val favoritedMusic = DB.sharedInsance().daoSession.songDao.queryBuilder()
            .where(SongDao.Properties.IsFavorite.eq(true)).list()

        // With exactly one channel, the more button is hidden because nothing is left to expand,
        // and the empty image is cleared since a favorite now exists.
        if (favoritedChannels.size == 1) {
            requireView().findViewById<TextView>(R.id.channelsTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.moreChannels).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).visibility =
                View.VISIBLE
            favoriteChannelsAdapter?.setFavoritesSize(favoritedChannels.size)
            requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility = View.GONE
        }
        if (favoritedChannels.size >= 2) {
            requireView().findViewById<TextView>(R.id.channelsTitle).visibility = View.VISIBLE
            // The label resets to more because the size drops back to 2. Otherwise a stale "less"
            // would make the next tap collapse a list that is already collapsed.
            requireView().findViewById<TextView>(R.id.moreChannels).text = getString(R.string.more)
            favoriteChannelsAdapter?.setFavoritesSize(2)
            if (favoritedChannels.size > 2) {
                requireView().findViewById<TextView>(R.id.moreChannels).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.moreChannels).visibility = View.GONE
            }
        }
        // With no channels left, the whole section is hidden and its size set to 0. The empty
        // image returns only when podcasts and music are empty as well.
        if (favoritedChannels.size == 0) {
            requireView().findViewById<TextView>(R.id.channelsTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.moreChannels).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoriteChannelsRecyclerView).visibility =
                View.GONE
            favoriteChannelsAdapter?.setFavoritesSize(0)
            if (favoritedPodcasts.size == 0 && favoritedMusic.size == 0) {
                requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility =
                    View.VISIBLE
            }
        }

        // New data is applied after the size and visibility changes so a single redraw reflects
        // both.
        favoriteChannelsAdapter?.setChannels(favoritedChannels)
        favoriteChannelsAdapter?.notifyDataSetChanged()
    }

    /**
     * Podcast counterpart of updateFavoriteChannels, with the same 0/1/2/more-than-2 rules and the
     * same shared empty-image check.
     */
    private fun updateFavoritePodcasts() {
        val dao = DB.sharedInsance().daoSession.channelDao
        val favoritedChannels = dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
            .whereOr(ChannelDao.Properties.IsPodcast.isNull,
                     ChannelDao.Properties.IsPodcast.eq(false))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val favoritedPodcasts = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.IsFavorite.eq(1))
            .where(ChannelDao.Properties.IsPodcast.eq(true))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val favoritedMusic = DB.sharedInsance().daoSession.songDao.queryBuilder()
            .where(SongDao.Properties.IsFavorite.eq(true)).list()

        if (favoritedPodcasts.size == 1) {
            requireView().findViewById<TextView>(R.id.podcastsTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.morePodcasts).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).visibility =
                View.VISIBLE
            favoritePodcastsAdapter?.setFavoritesSize(favoritedPodcasts.size)
            requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility = View.GONE
        }
        if (favoritedPodcasts.size >= 2) {
            requireView().findViewById<TextView>(R.id.podcastsTitle).visibility = View.VISIBLE
            favoritePodcastsAdapter?.setFavoritesSize(2)
            requireView().findViewById<TextView>(R.id.morePodcasts).text = getString(R.string.more)
            if (favoritedPodcasts.size > 2) {
                requireView().findViewById<TextView>(R.id.morePodcasts).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.morePodcasts).visibility = View.GONE
            }
        }
        if (favoritedPodcasts.size == 0) {
            requireView().findViewById<TextView>(R.id.podcastsTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.morePodcasts).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoritePodcastsRecyclerView).visibility =
                View.GONE
            favoritePodcastsAdapter?.setFavoritesSize(0)
            if (favoritedChannels.size == 0 && favoritedMusic.size == 0) {
                requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility =
                    View.VISIBLE
            }
        }
        
        favoritePodcastsAdapter?.setChannels(favoritedPodcasts)
        favoritePodcastsAdapter?.notifyDataSetChanged()
    }

    /**
     * Music counterpart of updateFavoriteChannels. The song list is cast to ArrayList for
     * setSongs, as in onViewCreated.
     */
    private fun updateFavoriteMusic() {
        val dao = DB.sharedInsance().daoSession.channelDao
        val favoritedChannels = dao.queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1))
            .whereOr(ChannelDao.Properties.IsPodcast.isNull,
                     ChannelDao.Properties.IsPodcast.eq(false))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val favoritedPodcasts = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.IsFavorite.eq(1))
            .where(ChannelDao.Properties.IsPodcast.eq(true))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val favoritedMusic = DB.sharedInsance().daoSession.songDao.queryBuilder()
            .where(SongDao.Properties.IsFavorite.eq(true)).list()

        if (favoritedMusic.size == 1) {
            requireView().findViewById<TextView>(R.id.musicTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.moreMusic).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).visibility =
                View.VISIBLE
            favoriteMusicAdapter?.favoritesSize = favoritedMusic.size
            requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility = View.GONE
        }
        if (favoritedMusic.size >= 2) {
            requireView().findViewById<TextView>(R.id.musicTitle).visibility = View.VISIBLE
            favoriteMusicAdapter?.favoritesSize = 2
            requireView().findViewById<TextView>(R.id.moreMusic).text = getString(R.string.more)
            if (favoritedMusic.size > 2) {
                requireView().findViewById<TextView>(R.id.moreMusic).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.moreMusic).visibility = View.GONE
            }
        }
        if (favoritedMusic.size == 0) {
            requireView().findViewById<TextView>(R.id.musicTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.moreMusic).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.favoriteMusicRecyclerView).visibility =
                View.GONE
            favoriteMusicAdapter?.favoritesSize = 0
            if (favoritedChannels.size == 0 && favoritedPodcasts.size == 0) {
                requireView().findViewById<ImageView>(R.id.favoriteEmptyPanda).visibility =
                    View.VISIBLE
            }
        }
        
        favoriteMusicAdapter?.setSongs(favoritedMusic as ArrayList<Song>)
        favoriteMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the channel adapter is told to drop ads. The podcast and music adapters are left
     * unchanged.
     */
    fun removeAds() {
        favoriteChannelsAdapter?.removeAds()
    }

    /**
     * Redraws all three lists from the data they already hold, without querying the database
     * again.
     */
    fun updateFavorites() {
        favoriteChannelsAdapter?.notifyDataSetChanged()
        favoritePodcastsAdapter?.notifyDataSetChanged()
        favoriteMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * The player reads "id" from its arguments. "isPodcast" is set to true for both favorite
     * podcasts and favorite music, so channelType must be set before this call.
     */
    private fun startPlayer(id: Long) {
        val bundle = Bundle()
        bundle.putLong("id", id)
        if (PlayerManager.channelType === ChannelType.FAVORITE_PODCAST || PlayerManager.channelType === ChannelType.FAVORITE_MUSIC) {
            bundle.putBoolean("isPodcast", true)
        }

        val playerContainer = activity?.findViewById(R.id.playerContainer) as FrameLayout?

        var fragment: PlayerFragment?

        if (playerContainer != null && playerContainer.childCount == 0) {
            val transaction = parentFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_top_start_fragment,
                R.anim.slide_top_end_fragment
            )
            fragment = PlayerFragment()
            fragment.arguments = bundle
            transaction.replace(R.id.playerContainer, fragment).commit()
        } else {
            fragment = parentFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
            fragment!!.arguments = bundle
            fragment.openPlayer()
        }
    }

    /**
     * A null isPodcast flag is treated as a radio channel, matching the channel query's
     * null-or-false rule.
     */
    override fun onChannelClick(position: Int?, item: Any?) {
        val channel = item as Channel
        if (channel.isPodcast != null) {
            if (channel.isPodcast) {
                setChannelType(ChannelType.FAVORITE_PODCAST)
            } else {
                setChannelType(ChannelType.FAVORITE_CHANNEL)
            }
        } else {
            setChannelType(ChannelType.FAVORITE_CHANNEL)
        }
        
        // The notification is refreshed after the channel type changes and before the player
        // starts, so it reflects the new source.
        notificationService?.update()
        startPlayer(channel.id)
    }

    /**
     * Resets the highlight of the previously playing source before storing the new type. The when
     * reads the old channelType, so the assignment at the end must stay last.
     */
    private fun setChannelType(type: ChannelType) {
        val viewModel = ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)
        if (PlayerManager.channelType != null) {
            when (PlayerManager.channelType) {
                ChannelType.WORLD -> {
                    // -1 tells the world and country lists that no row is playing any more. Other
                    // screens observe these values through the same activity-scoped view model.
                    viewModel.setUpdateWorldChannels(-1)
                }
                ChannelType.COUNTRY -> {
                    viewModel.setUpdateCountryChannels(-1)
                }
                ChannelType.FAVORITE_CHANNEL -> {
                    favoriteChannelsAdapter?.setPlayerOpen(false)
                    favoriteChannelsAdapter?.notifyDataSetChanged()
                }
                ChannelType.FAVORITE_PODCAST -> {
                    favoritePodcastsAdapter?.setPlayerOpen(false)
                    favoritePodcastsAdapter?.notifyDataSetChanged()
                }
                ChannelType.FAVORITE_MUSIC -> {
                    favoriteMusicAdapter?.setPlayerOpen(false)
                    favoriteMusicAdapter?.notifyDataSetChanged()
                }
                ChannelType.PODCAST -> {
                    // Leaving a podcast or category source also clears the stored subcategory or
                    // category id in PlayerManager and notifies that screen.
                    PlayerManager.subcategoryId = -1
                    viewModel.setUpdatePodcasts(0L)
                }
                ChannelType.CATEGORY -> {
                    PlayerManager.categoryId = -1
                    viewModel.setCategoryUpdate(-1)
                }
                // The music screen is reached through the host's pager adapter at index 3, and the
                // cast requires that page to be a MusicFragment.
                ChannelType.MUSIC -> {
                    ((requireActivity() as HomeActivity)
                        .myPagerAdapter?.getItem(3) as MusicFragment).updateMusic()
                }
            }
        }
        PlayerManager.channelType = type
    }

    /**
     * Ads are checked only when Utils.isNeedToShowAd allows one. Otherwise false is returned and
     * no ad is loaded or shown.
     */
    override fun isShowMusicAd(item: Song?, position: Int): Boolean {
        return if (Utils.isNeedToShowAd(activity)) {
            showAd(item!!, position)
        } else false
    }

    override fun isShowChannelAd(item: Channel?, position: Int): Boolean {
        return if (Utils.isNeedToShowAd(activity)) {
            showAd(item!!, position)
        } else false
    }

    /**
     * Replaces the listener set in loadInterstitial with one bound to this click. When the
     * interstitial closes, the stored item is replayed and the next ad becomes rewarded.
     */
    private fun setInterstitialListener(item: Any, playerItem: Any?, position: Int) {
        interstitialAd?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            // Closing the ad saves the interstitial time, starts a rewarded load so the other kind
            // is ready, and then runs the deferred click.
            override fun onAdClosed() {
                isShowInterstitialAd = false
                isLoadedAd = false
                loadRewarded()
                Utils.saveInterstitialTime(context)
                startPlayerAfterAd(item, playerItem, position)
            }

            override fun onAdFailedToLoad(p0: LoadAdError?) {
                super.onAdFailedToLoad(p0)
                isLoadedAd = false
            }
        })
    }

    /**
     * Returns the ready flag as it was when checked. True means an ad is being shown and the click
     * runs from its close callback; false means only a load was requested.
     */
    private fun showAd(item: Any, position: Int): Boolean {
        notificationService?.cancelNotification()
        // The item playing before the ad is captured now, so startPlayerAfterAd can tell whether
        // the click was on that same item.
        val playerItem: Any? = if (item is Song) {
            PlayerManager.song
        } else {
            PlayerManager.channel
        }
        if (isShowInterstitialAd) {
            setInterstitialListener(item, playerItem, position)
        }
        if (isLoadedAd) {
            // Playback is paused before the ad appears, and the notification is updated to match.
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> {
                    PlayerManager.pausePlay()
                    notificationService?.update()
                }
            }
            if (isShowInterstitialAd) {
                interstitialAd?.show()
            } else {
                showRewarded(item, playerItem, position)
            }
        } else {
            // With nothing loaded, the kind chosen by isShowInterstitialAd is requested and the
            // click is not delayed. The max_ad_content_rating extra limits ads to the G rating.
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "G")
            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(adRequest)
            } else {
                loadRewarded()
            }
        }
        return isLoadedAd
    }

    /**
     * Creates the interstitial and its first listener. This listener also switches the mode back
     * to interstitial on load, which the per-click listener does not do.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }
        }
        interstitialAd?.loadAd(adRequest)
    }

    /**
     * Each call creates a new RewardedAd, so a rewarded ad loaded earlier but not shown is
     * replaced. A successful load switches the next ad to rewarded.
     */
    private fun loadRewarded() {
        rewardedAd = RewardedAd(requireContext(), Constant.REWARDED)
        val options = ServerSideVerificationOptions.Builder()
            .setUserId("userId")
            .build()
        rewardedAd?.setServerSideVerificationOptions(options)
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        rewardedAd?.loadAd(adRequest, object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = false
            }
        })
    }

    /**
     * Both closing and failing to show lead to initAdAfterShowAd, so the click is replayed even
     * when the rewarded ad cannot appear.
     */
    private fun showRewarded(item: Any, playerItem: Any?, position: Int) {
        rewardedAd?.show(requireActivity(), object : RewardedAdCallback() {
            override fun onUserEarnedReward(rewardItem: RewardItem) {}

            override fun onRewardedAdFailedToShow(error: AdError?) {
                initAdAfterShowAd(item, playerItem, position)
            }

            override fun onRewardedAdClosed() {
                initAdAfterShowAd(item, playerItem, position)
            }
        })
    }

    /**
     * After a rewarded ad, the mode returns to interstitial. isLoadedAd becomes true at once if an
     * interstitial is already loaded; otherwise a new load is requested.
     */
    fun initAdAfterShowAd(item: Any, playerItem: Any?, position: Int) {
        isLoadedAd = false
        isShowInterstitialAd = true
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        if (interstitialAd!!.isLoaded) {
            isLoadedAd = true
        } else {
            interstitialAd?.loadAd(adRequest)
        }
        Utils.saveInterstitialTime(context)
        startPlayerAfterAd(item, playerItem, position)
    }

    /**
     * If the player had started and is playing or loading now, clicking the same item that was
     * playing calls pausePlay while a different item calls start. A player that never started is
     * always started. The click is then replayed.
     */
    private fun startPlayerAfterAd(item: Any, playerItem: Any?, position: Int) {
        if (PlayerManager.started!!) {
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> {
                    if (item is Song) {
                        // Items are matched by database id against the item captured before the
                        // ad, so a different object for the same row still counts as the same
                        // item.
                        if (item.id == (playerItem as Song).id) {
                            PlayerManager.pausePlay()
                        } else {
                            PlayerManager.start()
                        }
                    } else {
                        if ((item as Channel).id == (playerItem as Channel).id) {
                            PlayerManager.pausePlay()
                        } else {
                            PlayerManager.start()
                        }
                    }
                }
            }
        } else {
            PlayerManager.start()
        }
        // Replaying through onSongClick or onChannelClick reruns setChannelType and startPlayer,
        // which opens the player for the clicked item.
        if (item is Song) {
            onSongClick(item)
        } else {
            onChannelClick(position, item)
        }
    }

    /**
     * This listener callback only switches the current type to favorite music, which also resets
     * the previous source's highlight.
     */
    override fun updateChannels() {
        setChannelType(ChannelType.FAVORITE_MUSIC)
    }

    /**
     * The same order as for channels: set the type first so startPlayer reads FAVORITE_MUSIC, then
     * update the notification, then open the player.
     */
    override fun onSongClick(item: Song) {
        setChannelType(ChannelType.FAVORITE_MUSIC)
        notificationService?.update()
        startPlayer(item.id)
    }

}
