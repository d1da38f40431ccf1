/*
 * Shows the channels of one subcategory as a full-screen dialog. The list is read from the local
 * database in priority order; when that is empty and the network is up, it is fetched through
 * Synchronisation, with a shimmer placeholder until complete() delivers the rows. A tap can first
 * be routed through showAd, which plays an interstitial or a rewarded ad. startPlayerAfterAd then
 * re-enters onChannelClick, which records the choice on PlayerManager, pushes refreshes through
 * UpdateViewModel and opens or reuses PlayerFragment. Constraint changes and translation
 * animations move the list to make room for the player and for a sleep-timer or network banner.
 * subcategoryId and isPodcast are read from the arguments in onViewCreated, and most other methods
 * depend on that having run.
 */
package com.app.radio.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ChannelsAdapter
import com.app.radio.adapters.ShimmerAdapter
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.SleepManager
import com.app.radio.models.CategoryDao
import com.app.radio.models.Channel
import com.app.radio.models.ChannelDao
import com.app.radio.models.PodcastCategoryDao
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.sync.Synchronisation
import com.app.radio.ui.materialsearchview.MaterialSearchView
import com.app.radio.ui.swipebacklayout.SwipeBackLayout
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
import kotlinx.android.synthetic.main.fragment_channels.*
import java.util.Locale

/**
 * Implements three callbacks: complete() from synchronisation, onUpdate() from PlayerManager
 * status changes, and the adapter's click and ad hooks.
 */
@Suppress("NAME_SHADOWING")
class ChannelsFragment : DialogFragment(), Synchronisation.SynchronizationChannelInterface,
    PlayerManager.ChannelsStatusInterface, ChannelsAdapter.RecycleViewClickListener {
    /**
     * Created once in initAdapter and reused by every later initRecyclerView call. It stays null
     * while the list has never been built, so search and refreshes do nothing until then.
     */
    private var channelsAdapter: ChannelsAdapter? = null
    /**
     * Null until onViewCreated reads the "isPodcast" argument. The many !! reads assume that has
     * happened.
     */
    private var isPodcast: Boolean? = null
    /**
     * Read from the "subcategoryId" argument, defaulting to 0. It is the Cat_id filter for
     * channels and the id used to look up the title.
     */
    private var subcategoryId: Long? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * True when the ad of the kind chosen by isShowInterstitialAd is ready. The two loaders'
     * callbacks also flip the kind, so whichever ad finished loading last decides what is shown
     * next.
     */
    private var isLoadedAd = false
    /**
     * True selects the interstitial and false selects the rewarded ad. After each ad closes, the
     * flag is switched to the other kind.
     */
    private var isShowInterstitialAd = true
    /**
     * Taken from HomeActivity in onCreate. Used to cancel or update the playback notification
     * around an ad.
     */
    private var notificationService: NotificationService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme)

        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException.
        notificationService = (activity as HomeActivity).notificationService
    }

    /**
     * Restores the screen underneath once the dialog is gone: the sleep timer, the network warning
     * and the player-open state are handed back to whichever view owns them.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from PlayerManager so status callbacks stop reaching this destroyed
        // fragment.
        PlayerManager.setChannelsStatusInterface(null)

        val updateViewModel =
            ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)
        val isPodcast = isPodcast!!

        // Podcast lists are opened over the SubcategoriesFragment, so that fragment gets the sleep
        // timer, re-enabled clicks and the warning. Other lists hand these to HomeActivity.
        if (isPodcast) {
            val subcategoriesFragment =
                parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?

            subcategoriesFragment?.showSleepTimeIfNeed()
            subcategoriesFragment?.allowSubcategoriesClick()

            if (!Utils.isNetworkAvailable(requireActivity()) && subcategoriesFragment != null) {
                subcategoriesFragment.showNetworkWarning()
            }
        } else {
            updateViewModel.setCategoryOpenChannels(true)

            val homeActivity = (requireActivity() as HomeActivity)
            homeActivity.showSleepTimeIfNeed()

            if (!Utils.isNetworkAvailable(context)) {
                homeActivity.showNetworkWarning()
            }
        }
        // Between these two checks, PODCAST is the only channel type named in this file that does
        // not mark the player open.
        if (PlayerManager.channelType != null) {
            if (PlayerManager.channelType == ChannelType.WORLD || PlayerManager.channelType == ChannelType.COUNTRY
                || PlayerManager.channelType == ChannelType.FAVORITE_CHANNEL
                || PlayerManager.channelType == ChannelType.FAVORITE_PODCAST
                || PlayerManager.channelType == ChannelType.FAVORITE_MUSIC
                || PlayerManager.channelType == ChannelType.MUSIC
            ) {
                (requireActivity() as HomeActivity).setPlayerOpen()
            }
            if (PlayerManager.channelType == ChannelType.CATEGORY) {
                (requireActivity() as HomeActivity).setPlayerOpen()
            }
        }
        // Closes any keyboard the search view may have left open.
        Utils.hideKeyboard(requireActivity())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses run the slide-down close animation instead of dismissing at once.
        val dialog: Dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                closeChannels()
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_channels, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window animations are applied here, once the dialog's window exists. Each null check
        // simply skips the step.
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val windowAttributes = window.attributes
                if (windowAttributes != null) {
                    windowAttributes.windowAnimations = R.style.DialogAnimation
                }
            }
        }
    }

    private fun setSwipeBackListener() {
        // Finishing a swipe dismisses without the slide animation. Position changes during the
        // swipe are ignored.
        channelsSwipeBackLayout.setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener {
            override fun onViewPositionChanged(
                mView: View,
                swipeBackFraction: Float,
                swipeBackFactor: Float
            ) {
            }

            override fun onViewSwipeFinished(mView: View, isEnd: Boolean) {
                if (isEnd) {
                    dismiss()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ads start loading before any list is shown, so one may be ready by the first tap.
        setSwipeBackListener()
        loadInterstitial()
        loadRewarded()
        setOnClickListener()
        PlayerManager.setChannelsStatusInterface(this)
        // The arguments must be read before the database query below, which filters on
        // subcategoryId.
        subcategoryId = requireArguments().getLong("subcategoryId", 0)
        isPodcast = requireArguments().getBoolean("isPodcast", false)

        val channels = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.Cat_id.eq(subcategoryId))
            .orderAsc(ChannelDao.Properties.Priority).list()
        // With no stored rows and no network, nothing is fetched and no shimmer appears, so the
        // list stays empty. synchronizeChannelsIfNeed can retry later.
        if (channels.size == 0) {
            if (Utils.isNetworkAvailable(requireActivity())) {
                animateShimmer()
                if (isPodcast!!) {
                    Synchronisation.sharedInsance()?.podcastMedias(subcategoryId!!, this)
                } else {
                    Synchronisation.sharedInsance()
                        ?.channelSynchronization(subcategoryId, this, context)
                }
            }
        } else {
            initRecyclerView(channels)
        }
        setChannelsTitle()


        // The observer is bound to viewLifecycleOwner, so it stops with the view. Each value
        // redraws the list and, once a channel type exists, calls updateRootChannels(0).
        ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)
            .channelUpdate.observe(viewLifecycleOwner,
                object : Observer<Int?> {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onChanged(@Nullable integer: Int?) {
                        channelsAdapter?.notifyDataSetChanged()
                        if (PlayerManager.channelType != null) {
                            updateRootChannels(0)
                        }
                    }
                })

        setDescriptionPadding(closeChannels, channelsTitle)

        // If a PlayerFragment is already shown, the list's bottom is kept above
        // channelsTopGuideline.
        val playerFragment =
            this.activity?.supportFragmentManager?.findFragmentById(R.id.playerContainer) as PlayerFragment?
        if ((playerFragment != null)) {
            setPlayerPosition(true)
        }
        showSleepTimeIfNeed()

        if (!Utils.isNetworkAvailable(context)) {
            showNetworkWarning()
        }

        setOnQueryTextListener()
    }

    private fun setOnQueryTextListener() {
        channelsSearchView.setOnQueryTextListener(object :
            MaterialSearchView.OnQueryTextListener {
            // Submit filters as well, then drops focus. Returning true marks both events as
            // handled.
            override fun onQueryTextSubmit(query: String?): Boolean {
                updateChannelsFromQuery(query)
                channelsSearchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                updateChannelsFromQuery(newText)
                return true
            }
        })
    }

    /**
     * Re-queries the database on every call instead of filtering the adapter's current list, so
     * each query starts from the full set. Matching is a case-insensitive substring test in the
     * default locale. For example, "fm" keeps a channel named "Radio FM". A null or empty query
     * restores the full list, and channels with a null name are dropped whenever a query is given.
     */
    private fun updateChannelsFromQuery(query: String?) {
        var channels = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.Cat_id.eq(subcategoryId))
            .orderAsc(ChannelDao.Properties.Priority).list()
        val newChannels = ArrayList<Channel>()

        if (query != null && query.isNotEmpty()) {
            for (channel in channels) {
                if (channel.name != null && channel.name.lowercase(Locale.getDefault())
                        .contains(query.lowercase(Locale.getDefault()))
                ) {
                    newChannels.add(channel)
                }
            }
            channels = newChannels
        }

        // No-op while the adapter has not been created, for example during the first sync.
        channelsAdapter?.setChannels(channels)
        channelsAdapter?.notifyDataSetChanged()
    }

    /**
     * Podcast lists take their title from the podcast category's name, other lists from the
     * category's identifier. If no row matches, the title is left unchanged.
     */
    private fun setChannelsTitle() {
        if (isPodcast!!) {
            val podcastCategories = DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder()
                .where(PodcastCategoryDao.Properties.Id.eq(subcategoryId)).list()
            if (podcastCategories.size > 0) {
                channelsTitle.text = podcastCategories[0].name
            }
        } else {
            val categories = DB.sharedInsance().daoSession.categoryDao.queryBuilder()
                .where(CategoryDao.Properties.Id.eq(subcategoryId)).list()
            if (categories.size > 0) {
                channelsTitle.text = categories[0].identifier
            }
        }
    }

    /**
     * Tells the adapter the player is closed and re-shows the sleep banner if a timer runs.
     */
    fun updateScreen() {
        channelsAdapter?.setPlayerOpen(false)
        showSleepTimeIfNeed()
    }

    /**
     * Reverses showWarning: the bottom anchor drops the sleep guideline, the banner is hidden, and
     * the list and empty view slide back to translationY 0 over 300 ms.
     */
    fun hideWarning() {
        positionRecyclerView(false)

        sleepRelativeLayout.visibility = View.GONE

        val coordinatorAnimation =
            ObjectAnimator.ofFloat(channelsCoordinatorLayout, "translationY", 0f)
        coordinatorAnimation.duration = 300
        coordinatorAnimation.start()

        val emptyAnimation = ObjectAnimator.ofFloat(emptyView, "translationY", 0f)
        emptyAnimation.duration = 300
        emptyAnimation.start()
    }

    /**
     * Returns early when either the elapsed or the full time equals 0. Otherwise the counter shows
     * fullTime - elapsedTime + 1; for example, full 30 and elapsed 10 shows 21.
     */
    fun showSleepTimeIfNeed() {
        val elapsedTime = SleepManager.sharedInstance()?.elapsedTime
        val time = SleepManager.sharedInstance()?.fullTime

        if ((elapsedTime != null && elapsedTime == 0) || (time != null && time == 0)) {
            return
        }

        sleepRelativeLayout.visibility = View.VISIBLE
        cancelSleep.visibility = View.VISIBLE
        sleepCounter.text =
            getString(R.string.sleep_counter, time!! - elapsedTime!! + 1)
        showWarning()
    }

    /**
     * Clones the current layout so only the coordinator's constraints change. The left, right and
     * top anchors are re-set each time, and the bottom rests on channelsTopGuideline when the
     * player is open, else on the parent.
     */
    fun setPlayerPosition(isPlayerOpen: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(channelsMotionLayout)

        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        if (isPlayerOpen) {
            constraintSet.connect(
                R.id.channelsCoordinatorLayout,
                ConstraintSet.BOTTOM,
                R.id.channelsTopGuideline,
                ConstraintSet.BOTTOM
            )
        } else {
            constraintSet.connect(
                R.id.channelsCoordinatorLayout,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }

        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.TOP,
            R.id.channelsTitle,
            ConstraintSet.BOTTOM
        )

        constraintSet.applyTo(channelsMotionLayout)
    }

    /**
     * When offline, the banner shows the network message and hides the cancel button. When online,
     * the caller's counter text stays and the cancel button shows. In both cases the list and the
     * empty view slide down by 4% of the display height over 300 ms; for example, a height of 2000
     * px gives 80 px.
     */
    fun showWarning() {
        if (!Utils.isNetworkAvailable(context)) {
            sleepRelativeLayout.visibility = View.VISIBLE
            cancelSleep.visibility = View.GONE
            sleepCounter.text = getString(R.string.network_connection)
        } else {
            cancelSleep.visibility = View.VISIBLE
        }

        // Re-anchors the bottom first so the layout leaves room for the banner before the slide
        // starts.
        positionRecyclerView(true)

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels

        sleepRelativeLayout.visibility = View.VISIBLE

        val coordinatorAnimation = ObjectAnimator.ofFloat(
            channelsCoordinatorLayout, "translationY",
            (height * 0.04).toFloat()
        )
        coordinatorAnimation.duration = 300
        coordinatorAnimation.start()

        val emptyAnimation =
            ObjectAnimator.ofFloat(emptyView, "translationY", (height * 0.04).toFloat())
        emptyAnimation.duration = 300
        emptyAnimation.start()
    }

    /**
     * Picks the bottom anchor from two facts. With the player shown and the banner shown, it is
     * channelsSleepTopGuideline. With the player only, it is channelsTopGuideline. With the banner
     * only, it is channelsBottomGuideline1. With neither, it is the parent bottom.
     */
    private fun positionRecyclerView(isSleepTime: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(channelsMotionLayout)
        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.TOP,
            R.id.channelsTitle,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            R.id.channelsCoordinatorLayout,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        // The player's presence is judged by the activity's fragment manager, looking in
        // playerContainer.
        val playerFragment =
            this.activity?.supportFragmentManager?.findFragmentById(R.id.playerContainer) as PlayerFragment?
        if ((playerFragment != null)) {
            if (isSleepTime) {
                constraintSet.connect(
                    R.id.channelsCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.channelsSleepTopGuideline,
                    ConstraintSet.BOTTOM
                )
            } else {
                constraintSet.connect(
                    R.id.channelsCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.channelsTopGuideline,
                    ConstraintSet.BOTTOM
                )
            }
        } else {
            if (isSleepTime) {
                constraintSet.connect(
                    R.id.channelsCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.channelsBottomGuideline1,
                    ConstraintSet.BOTTOM
                )
            } else {
                constraintSet.connect(
                    R.id.channelsCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
        }

        constraintSet.applyTo(channelsMotionLayout)
    }

    /**
     * Only rewrites the counter text; the banner's visibility is left as it is.
     */
    fun onMinuteChange(minute: Int) {
        sleepCounter.text = getString(R.string.sleep_counter, minute)
    }

    /**
     * Waits for the pre-draw pass so that widths are measured. If the title text is wider than the
     * title view minus two close-button widths, both sides are padded by the button width plus 3
     * dp so the text stays clear of the button. For example, with a view of 1000 px, a button of
     * 100 px and text of 850 px, the threshold is 800, so padding is applied.
     */
    private fun setDescriptionPadding(closeChannels: ImageView, channelsTitle: TextView) {
        closeChannels.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Remove the listener so the padding is computed only once
                closeChannels.viewTreeObserver.removeOnPreDrawListener(this)
                val paint = channelsTitle.paint
                if (Utils.getTextWidth(paint, channelsTitle.text.toString())
                    > channelsTitle.width - closeChannels.measuredWidth * 2
                ) {
                    channelsTitle.setPadding(
                        closeChannels.measuredWidth + Utils.convertDpToPixel(
                            context,
                            3
                        ),
                        0,
                        closeChannels.measuredWidth + Utils.convertDpToPixel(
                            context,
                            3
                        ),
                        0
                    )
                } else {
                    channelsTitle.setPadding(0, 0, 0, 0)
                }

                // Returning true lets the current draw pass go ahead.
                return true
            }
        })
    }

    private fun setOnClickListener() {
        closeChannels.setOnClickListener { closeChannels() }
        // Cancelling the timer also hides this dialog's banner and the player's own warning.
        cancelSleep.setOnClickListener {
            SleepManager.sharedInstance().finish(true)
            hideWarning()
            val playerFragment =
                parentFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?
            playerFragment?.hidePlayerWarning()
        }
    }

    /**
     * A placeholder list backed by ShimmerAdapter. complete() hides it and stops the animation.
     */
    private fun animateShimmer() {
        channelsShimmerViewContainer.visibility = View.VISIBLE

        channelsShimmerRecyclerView.layoutManager =
            LinearLayoutManager(context)
        val adapter = ShimmerAdapter()
        channelsShimmerRecyclerView.adapter = adapter
        channelsShimmerViewContainer.startShimmerAnimation()
    }

    /**
     * Slides the swipe-back layout down by its own height over 500 ms, then dismisses. Used by the
     * close button and by back presses.
     */
    fun closeChannels() {
        val closeAnimation = ObjectAnimator.ofFloat(
            channelsSwipeBackLayout, "translationY",
            channelsSwipeBackLayout.height.toFloat()
        )
        closeAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        closeAnimation.duration = 500
        closeAnimation.start()
    }

    /**
     * For podcasts, the result is cast to the fetched channel list, stored with
     * insertOrReplaceInTx and shown in the order received. For other lists, the rows are re-read
     * from the database in priority order, which relies on the synchronisation having stored them.
     * A result of any other type makes the cast throw.
     */
    override fun complete(result: Any?) {
        val channelDao: ChannelDao = DB.sharedInsance().daoSession.channelDao
        val channels: List<Channel> = if (isPodcast!!) {
            channelDao.insertOrReplaceInTx(result as ArrayList<Channel>)
            result
        } else {
            channelDao.queryBuilder().where(
                ChannelDao.Properties.Cat_id.eq(
                    subcategoryId
                )
            ).orderAsc(ChannelDao.Properties.Priority).list()
        }
        // The callback can arrive after the view is destroyed. The database write above still
        // happens, but the views are not touched.
        if (view == null) return
        initRecyclerView(channels)
        channelsShimmerViewContainer.visibility = View.GONE
        channelsShimmerViewContainer.stopShimmerAnimation()
    }

    /**
     * Sets PlayerManager's subcategory and channel, refreshes the list that owned the previous
     * channel type, then switches the type to CATEGORY or PODCAST depending on the "podcastId"
     * argument, and starts or reopens the player.
     */
    override fun onChannelClick(position: Int?, item: Any?) {
        val channel = item as Channel?
        val podcastId = requireArguments().getLong("podcastId", 0)

        PlayerManager.subcategoryId = subcategoryId!!
        PlayerManager.setChannel(channel)

        val viewModel =
            ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)

        // channelType here is still the type from before this tap, because setChannelType is only
        // called further down.
        if (PlayerManager.channelType != null) {
            when (PlayerManager.channelType) {
                ChannelType.WORLD -> viewModel.setUpdateWorldChannels(
                    position!!
                )
                ChannelType.COUNTRY -> viewModel.setUpdateCountryChannels(
                    position!!
                )
                ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST, ChannelType.FAVORITE_MUSIC ->
                    viewModel.setUpdateFavorites(
                        position!!
                    )
                ChannelType.PODCAST -> viewModel.setUpdatePodcasts(
                    podcastId
                )
                ChannelType.CATEGORY -> {
                    // The -1 lasts only until categoryId is set again below, in either branch.
                    PlayerManager.categoryId = -1
                    viewModel.setCategoryUpdate(position!!)
                }
            }
        }
        val channelType: String
        if (podcastId == 0L) {
            // Read without a default, so a missing argument gives 0.
            val categoryId = requireArguments().getLong("categoryId")
            PlayerManager.categoryId = categoryId

            PlayerManager.setChannelType(ChannelType.CATEGORY)

            viewModel.setCategoryUpdate(position!!)
            channelType = ChannelType.CATEGORY.name
        } else {
            viewModel.setUpdatePodcasts(podcastId)
            viewModel.setChannelUpdate(position!!)

            PlayerManager.setChannelType(ChannelType.PODCAST)
            PlayerManager.categoryId = podcastId
            channelType = ChannelType.PODCAST.name
        }
        // Throws if the tapped item is null or has no id.
        startPlayer(channel?.id!!, channelType, podcastId)

        sleepRelativeLayout.visibility = View.GONE
    }

    fun showNetworkWarning() {
        showWarning()
    }

    /**
     * Player status changed, so the list redraws with the new playing state.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onUpdate() {
        channelsAdapter?.notifyDataSetChanged()
    }

    fun removeAds() {
        channelsAdapter?.removeAds()
    }

    /**
     * Sends a refresh to the screen that owns the current channel type. Then, separately, it sends
     * a category or podcast update chosen by the "podcastId" argument. In this file it is only
     * called with position 0.
     */
    private fun updateRootChannels(position: Int) {
        val updateViewModel =
            ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)

        when (PlayerManager.channelType) {
            ChannelType.WORLD -> updateViewModel.setUpdateWorldChannels(
                position
            )
            ChannelType.COUNTRY -> {
                val subcategoriesFragment =
                    parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
                subcategoriesFragment?.onUpdate()
            }
            ChannelType.CATEGORY -> updateViewModel.setCategoryUpdate(position)
            ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST, ChannelType.FAVORITE_MUSIC ->
                updateViewModel.setUpdateFavorites(
                    position
                )
            // Assumes page 3 of HomeActivity's pager is a MusicFragment; otherwise the cast
            // throws.
            ChannelType.MUSIC -> ((requireActivity() as HomeActivity).myPagerAdapter?.getItem(
                3
            ) as MusicFragment).updateMusic()
        }

        val podcastId = requireArguments().getLong("podcastId", 0)
        if (podcastId == 0L) {
            updateViewModel.setCategoryUpdate(position)
        } else {
            val subcategoriesFragment =
                parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?
            subcategoriesFragment?.onUpdate()
            updateViewModel.setUpdatePodcasts(podcastId)
        }
    }

    /**
     * Returns false when Utils says no ad is due. Otherwise it returns showAd's result, and
     * channel must then be non-null.
     */
    override fun isShowChannelAd(channel: Channel?, position: Int): Boolean {
        return if (Utils.isNeedToShowAd(activity)) {
            showAd(channel!!, position)
        } else false
    }

    /**
     * Each call builds a new RewardedAd and drops the previous object. A finished load marks an ad
     * as ready and switches the mode to rewarded. The request carries the content-rating extra
     * through AdMobAdapter network extras.
     */
    private fun loadRewarded() {
        rewardedAd = RewardedAd(requireContext(), Constant.REWARDED)
        val options = ServerSideVerificationOptions.Builder()
            .setUserId("userId")
            .build()
        rewardedAd?.setServerSideVerificationOptions(options)

        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        rewardedAd?.loadAd(adRequest, object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = false
            }
        })
    }

    /**
     * Both closing and a failure to show go to initAdAfterShowAd, so the tapped channel is handled
     * either way. The reward itself is not used.
     */
    private fun showRewarded(channel: Channel?, playerChannel: Channel?, position: Int) {
        rewardedAd?.show(requireActivity(), object : RewardedAdCallback() {
            override fun onUserEarnedReward(rewardItem: RewardItem) {}

            override fun onRewardedAdClosed() {
                initAdAfterShowAd(channel, playerChannel, position)
            }

            override fun onRewardedAdFailedToShow(adError: AdError?) {
                initAdAfterShowAd(channel, playerChannel, position)
            }
        })
    }

    /**
     * Switches back to interstitial mode. If the interstitial is already loaded it is marked
     * ready; otherwise a new load starts. Then the ad time is saved and the tap resumes.
     */
    private fun initAdAfterShowAd(channel: Channel?, playerChannel: Channel?, position: Int) {
        isLoadedAd = false
        isShowInterstitialAd = true
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        // Non-null once loadInterstitial has run in onViewCreated.
        if (interstitialAd!!.isLoaded) {
            isLoadedAd = true
        } else {
            interstitialAd?.loadAd(adRequest)
        }
        Utils.saveInterstitialTime(context)
        startPlayerAfterAd(channel, playerChannel, position, isLoadAd = true)
    }

    /**
     * Replaces the listener set in loadInterstitial so that onAdClosed can resume this particular
     * tap's channel and position. Its onAdLoaded sets only isLoadedAd and leaves the mode alone.
     */
    private fun setInterstitialListener(channel: Channel?, playerChannel: Channel?, position: Int) {
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            override fun onAdFailedToLoad(p0: LoadAdError?) {
                super.onAdFailedToLoad(p0)
                isLoadedAd = false
            }

            // After an interstitial, the mode turns to rewarded and stays not-ready until the
            // rewarded load finishes. Combined with initAdAfterShowAd, the two kinds alternate.
            override fun onAdClosed() {
                isShowInterstitialAd = false
                isLoadedAd = false
                loadRewarded()
                Utils.saveInterstitialTime(context)
                startPlayerAfterAd(
                    channel,
                    playerChannel,
                    position,
                    isLoadAd = true
                )
            }
        }
    }

    /**
     * PlayerManager's current channel is captured before the ad so startPlayerAfterAd can compare
     * it with the tapped one. With an ad ready, the keyboard is hidden, ongoing playback is
     * paused, and the ad of the current mode is shown. With none ready, a load of that kind
     * starts. The return value is isLoadedAd as read after these steps.
     */
    private fun showAd(channel: Channel?, position: Int): Boolean {
        notificationService?.cancelNotification()

        val playerChannel = PlayerManager.channel

        if (isShowInterstitialAd) {
            setInterstitialListener(channel, playerChannel, position)
        }
        if (isLoadedAd) {
            Utils.hideFragmentKeyboard(requireActivity(), channelsSearchView)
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
            extras.putString("max_ad_content_rating", "G")
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(adRequest)
            } else {
                loadRewarded()
            }
        }
        return isLoadedAd
    }

    /**
     * The first listener marks a load as ready and selects interstitial mode.
     * setInterstitialListener later replaces it on each tap.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }
        }
        interstitialAd?.loadAd(adRequest)
    }

    /**
     * Acts only on a started player that is playing or in progress. If the tapped channel is the
     * one that was playing before the ad, pausePlay is called; otherwise start is called. An
     * unstarted player is started. These calls happen before onChannelClick replaces
     * PlayerManager's channel.
     */
    private fun startPlayerAfterAd(
        channel: Channel?,
        playerChannel: Channel?,
        position: Int,
        isLoadAd: Boolean
    ) {
        // Throws if PlayerManager.started is null.
        if (PlayerManager.started!!) {
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY, PlayerStatus.IN_PROGRESS -> if (isLoadAd) {
                    if (channel!!.id == playerChannel?.id) {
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
        onChannelClick(position, channel)
    }

    /**
     * Same fetch as onViewCreated's empty branch, but without the network check.
     */
    fun synchronizeChannelsIfNeed() {
        val items: MutableList<Channel> = DB.sharedInsance().daoSession.channelDao.queryBuilder()
            .where(ChannelDao.Properties.Cat_id.eq(subcategoryId))
            .orderAsc(ChannelDao.Properties.Priority).list()
        if (items.size == 0) {
            animateShimmer()
            if (isPodcast!!) {
                Synchronisation.sharedInsance()?.podcastMedias(subcategoryId!!, this)
            } else {
                Synchronisation.sharedInsance()
                    ?.channelSynchronization(subcategoryId, this, context)
            }
        }
    }

    private fun initRecyclerView(channels: List<Channel>) {
        channelsRecyclerView.setHasFixedSize(true)
        // The item-decoration count check keeps the 2 dp decoration from stacking when this runs
        // again, for example from complete().
        if (channelsRecyclerView.itemDecorationCount == 0) channelsRecyclerView.addItemDecoration(
            ItemOffsetDecoration(
                Utils.convertDpToPixel(
                    requireContext(),
                    2
                )
            )
        )

        val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
        channelsRecyclerView.layoutManager = layoutManager
        initAdapter(channels)
        channelsRecyclerView.adapter = channelsAdapter
    }

    /**
     * The adapter is reused and its list replaced. If a non-favourite channel type is set and the
     * player has started, the list scrolls to the first row whose id matches the playing channel.
     */
    private fun initAdapter(channels: List<Channel>) {
        if (channelsAdapter == null) {
            channelsAdapter = ChannelsAdapter(context)
        }
        channelsAdapter?.setChannels(channels)
        channelsAdapter?.setRecycleViewClickListener(this)

        if (PlayerManager.channelType != null
            && PlayerManager.channelType != ChannelType.FAVORITE_CHANNEL
            && PlayerManager.channelType != ChannelType.FAVORITE_PODCAST
            && PlayerManager.channelType != ChannelType.FAVORITE_MUSIC
            && PlayerManager.started != null
            && PlayerManager.started!!
        ) {
            for (i in channels.indices) {
                if (channels[i].id == PlayerManager.channel?.id) {
                    channelsRecyclerView.scrollToPosition(i)
                    break
                }
            }
        }
    }

    /**
     * Packs the channel id, podcast id, podcast flag, subcategory and type name for
     * PlayerFragment.
     */
    @SuppressLint("CommitTransaction")
    private fun startPlayer(channelId: Long, channelType: String, podcastId: Long) {
        val playerFragment: PlayerFragment
        val bundle = Bundle().apply {
            putLong("id", channelId)
            putLong("podcastId", podcastId)
            putBoolean("isPodcast", isPodcast!!)
            putLong("subcategoryId", subcategoryId!!)
            putString("channelsType", channelType)
        }
        // An empty playerContainer gets a new PlayerFragment with slide animations. Otherwise the
        // existing fragment gets the new arguments and is asked to openPlayer.
        if (activity?.findViewById<FrameLayout>(R.id.playerContainer)?.childCount == 0) {
            val transaction = parentFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_top_start_fragment, R.anim.slide_top_end_fragment)
            playerFragment = PlayerFragment()
            playerFragment.arguments = bundle

            transaction.replace(R.id.playerContainer, playerFragment).commit()
        } else {
            playerFragment =
                parentFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment
            playerFragment.arguments = bundle

            playerFragment.openPlayer()
        }
    }
}
