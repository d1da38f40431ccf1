/*
 * Shows the subcategories of one podcast category in a full-screen dialog, taken from the local
 * database by parent id or, when none are stored, fetched through Synchronisation, which calls
 * back complete() to store and list them. Tapping a row may first show an interstitial or rewarded
 * ad, and only after that ad closes (or at once when no ad is loaded) does it put a
 * ChannelsFragment into the channels container. A warning bar for the sleep timer or a lost
 * network shifts the list down through constraint changes and translation animations. isLoadedAd
 * and isShowInterstitialAd pick and track the ad, isPause pairs the player pauses around an ad,
 * and isChannelsOpen blocks further taps until allowSubcategoriesClick is called. podcastId must
 * be read from the arguments in onViewCreated before any query or the title lookup runs.
 */
package com.app.radio.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ShimmerAdapter
import com.app.radio.adapters.SubcategoriesAdapter
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.SleepManager
import com.app.radio.models.Language
import com.app.radio.models.PodcastCategory
import com.app.radio.models.PodcastCategoryDao
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sharing.LanguageHelper
import com.app.radio.sync.DB
import com.app.radio.sync.Synchronisation
import com.app.radio.ui.materialsearchview.MaterialSearchView
import com.app.radio.ui.swipebacklayout.SwipeBackLayout
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.UpdateViewModel
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import java.util.ArrayList
import java.util.Locale

/**
 * Receives onUpdate from PlayerManager while registered in onViewCreated (unregistered in
 * onDestroy), and complete from Synchronisation when a subcategory fetch ends.
 */
class SubcategoriesFragment : DialogFragment(), PlayerManager.SubcategoryStatusInterface,
    Synchronisation.SynchronizationChannelInterface {

    /**
     * Parent category id from the "podcastId" argument; stays -1 until onViewCreated reads it, and
     * every ParentId query, the title lookup and the ChannelsFragment arguments use it.
     */
    private var podcastId = -1L
    private var subcategoriesAdapter: SubcategoriesAdapter? = null
    /**
     * True once the ad of the currently chosen kind reports loaded; set by every ad listener's
     * load callback and cleared on close or load failure.
     */
    private var isLoadedAd = false
    /**
     * Chooses the ad kind in showAd: true means interstitial. An interstitial load sets it true, a
     * rewarded load sets it false, and closing either ad sets it back to true.
     */
    private var isShowInterstitialAd = true
    /**
     * True when the player was already stopped before an ad was shown, so the close handlers skip
     * their pausePlay call and only the pause made by showAd gets paired.
     */
    private var isPause = false
    private var notificationService: NotificationService? = null
    private var rewardedAd: RewardedVideoAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set on the first handled row tap so rapid taps cannot open several ChannelsFragments; only
     * allowSubcategoriesClick clears it.
     */
    private var isChannelsOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set here, before the dialog is built in onCreateDialog, for the style and theme
        // to apply.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        // The host activity must be a HomeActivity, otherwise this cast throws.
        notificationService = (activity as HomeActivity).notificationService
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press runs the slide-down animation in closeSubcategories, which dismisses only
        // once the animation ends, instead of cancelling the dialog at once.
        val dialog: Dialog = object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                closeSubcategories()
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skips the window animation setup when the fragment is not shown as a dialog.
        dialog ?: return
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcategories, container, false)
    }

    /**
     * Sync callback; the result must be an ArrayList of PodcastCategory. Returns early when the
     * view is already gone, such as after a dismiss while the request was running.
     */
    override fun complete(result: Any?) {
        if (view == null) return
        val podcastCategories = result as ArrayList<PodcastCategory>

        for (podcastCategory in podcastCategories) {
            // Stamps the parent id so the stored rows match the ParentId filter used by
            // onViewCreated, search and synchronizeSubcategoriesIfNeed.
            podcastCategory.parentId = podcastId
        }

        // An empty result shows the empty image and stores nothing, so the next open fetches
        // again.
        if (podcastCategories.size == 0) {
            requireView().findViewById<ImageView>(R.id.subcategoriesEmptyPanda).visibility =
                VISIBLE
        } else {
            // Insert-or-replace in one transaction, so fetching the same ids again overwrites rows
            // instead of duplicating them.
            DB.sharedInsance().daoSession.podcastCategoryDao.insertOrReplaceInTx(podcastCategories)
            initAdapter(podcastCategories)
            initSubcategoriesRecyclerView(podcastCategories)
        }

        // Runs for both outcomes, so the shimmer placeholder started by animateShimmer always ends
        // here.
        requireView().findViewById<ShimmerFrameLayout>(R.id.channelsShimmerViewContainer).visibility =
            GONE
        requireView().findViewById<ShimmerFrameLayout>(R.id.channelsShimmerViewContainer)
            .stopShimmerAnimation()
    }

    /**
     * Dismisses only when a swipe finishes at the end; partial swipes and position changes do
     * nothing.
     */
    private fun setSwipeBackListener() {
        requireView().findViewById<SwipeBackLayout>(R.id.subCategoriesSwipeBackLayout)
            .setSwipeBackListener(object : SwipeBackLayout.OnSwipeBackListener {
                override fun onViewSwipeFinished(mView: View, isEnd: Boolean) {
                    if (isEnd) {
                        dismiss()
                    }
                }

                override fun onViewPositionChanged(
                    mView: View,
                    swipeBackFraction: Float,
                    swipeBackFactor: Float
                ) {
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSwipeBackListener()

        // Read first because the queries below, setSubcategoriesTitle and openChannels all depend
        // on it.
        podcastId = requireArguments().getLong("podcastId", -1L)

        // Stored subcategories of this parent, sorted ascending by Priroity; the same query is
        // repeated in search and synchronizeSubcategoriesIfNeed.
        val podcastCategories =
            DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder().where(
                PodcastCategoryDao.Properties.ParentId.eq(podcastId)
            ).orderAsc(PodcastCategoryDao.Properties.Priroity).list()

        // Nothing cached: fetch only when online. Offline, no shimmer starts and the list stays
        // empty while showNetworkWarning below shows the message.
        if (podcastCategories.isEmpty()) {
            // Constant.COUNTRY must be non-null here; it is matched against the language paths to
            // get the code passed to the fetch.
            val country = countryForPath(LanguageHelper.languages(context), Constant.COUNTRY!!)
            if (Utils.isNetworkAvailable(activity)) {
                animateShimmer()

                Synchronisation.sharedInsance()?.podCastCategorySynchronisation(
                    this, country.code,
                    podcastId
                )
            }
        } else {
            initAdapter(podcastCategories)
            initSubcategoriesRecyclerView(podcastCategories)
        }

        // Both ads start loading at once; whichever finishes last decides isShowInterstitialAd,
        // because the interstitial listener sets it true and the rewarded one sets it false.
        loadInterstitial()
        loadRewarded()
        // Registers for PlayerManager status updates, which reach onUpdate until onDestroy clears
        // it.
        PlayerManager.setSubcategoryStatusInterface(this)
        setDescriptionPadding()
        setSubcategoriesTitle()

        (activity?.supportFragmentManager?.findFragmentById(R.id.playerContainer) as PlayerFragment?)?.let {
            setPlayerPosition(true)
        }

        showSleepTimeIfNeed()
        setOnClickListener()

        if (!Utils.isNetworkAvailable(context)) {
            showNetworkWarning()
        }

        setOnQueryTextListener()
    }

    private fun setOnQueryTextListener() {
        requireView().findViewById<MaterialSearchView>(R.id.subcategoriesSearchView)
            .setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    updateSubcategoriesFromQuery(query)
                    requireView().findViewById<MaterialSearchView>(R.id.subcategoriesSearchView)
                        .clearFocus()
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    updateSubcategoriesFromQuery(newText)
                    return true
                }
            })
    }

    /**
     * Takes the name of the first row whose Id equals podcastId, so the parent category must
     * already be stored locally when this runs.
     */
    private fun setSubcategoriesTitle() {
        val category =
            DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder().where(
                PodcastCategoryDao.Properties.Id.eq(
                    podcastId
                )
            ).orderAsc(PodcastCategoryDao.Properties.Priroity).list()[0]
        requireView().findViewById<TextView>(R.id.subcategoriesTitle).text = category.name
    }

    private fun setOnClickListener() {
        requireView().findViewById<ImageView>(R.id.closeSubcategories).setOnClickListener {
            closeSubcategories()
        }

        // Cancelling ends the sleep timer, removes the bar here and also hides the player
        // fragment's warning if one is shown.
        requireView().findViewById<ImageView>(R.id.cancelSleep).setOnClickListener {
            SleepManager.sharedInstance().finish(true)
            hideWarning()

            (parentFragmentManager.findFragmentById(R.id.playerContainer) as PlayerFragment?)?.hidePlayerWarning()
        }
    }

    /**
     * The only place that clears isChannelsOpen; until it is called from outside, row taps are
     * ignored.
     */
    fun allowSubcategoriesClick() {
        isChannelsOpen = false
    }

    /**
     * Rebuilds the list container's constraints from the current layout: top under the title
     * guideline, sides to the parent, and a bottom that depends on whether a player fragment
     * exists and whether a warning bar is shown.
     */
    private fun positionRecyclerView(isSleepTime: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.subcategoriesConstraintLayout))

        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.TOP,
            R.id.subcategoriesTitleGuideline,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        // Four cases: player with warning ends at the sleep top guideline, player alone at the top
        // guideline, warning alone at bottom guideline 1, neither at the parent bottom.
        if (activity?.supportFragmentManager?.findFragmentById(R.id.playerContainer) as PlayerFragment? != null) {
            if (isSleepTime) {
                constraintSet.connect(
                    R.id.subcategoriesCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.subcategoriesSleepTopGuideline,
                    ConstraintSet.BOTTOM
                )
            } else {
                constraintSet.connect(
                    R.id.subcategoriesCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.subcategoriesTopGuideline,
                    ConstraintSet.BOTTOM
                )
            }
        } else {
            if (isSleepTime) {
                constraintSet.connect(
                    R.id.subcategoriesCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    R.id.subcategoriesBottomGuideline1,
                    ConstraintSet.BOTTOM
                )
            } else {
                constraintSet.connect(
                    R.id.subcategoriesCoordinatorLayout,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
        }

        // Applying the set replaces the layout's constraints, so repeated calls switch cleanly
        // between the cases.
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.subcategoriesConstraintLayout))
    }

    /**
     * Shows the sleep bar with the remaining time while the timer has non-zero elapsed and full
     * times; for example fullTime 30 and elapsedTime 10 give a counter of 21, the current minute
     * included.
     */
    fun showSleepTimeIfNeed() {
        val elapsedTime = SleepManager.sharedInstance().elapsedTime
        val fullTime = SleepManager.sharedInstance().fullTime

        if ((elapsedTime == null || elapsedTime != 0) && (fullTime == null || fullTime != 0)) {
            requireView().findViewById<ImageView>(R.id.cancelSleep).visibility = VISIBLE
            requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility =
                VISIBLE

            requireView().findViewById<TextView>(R.id.sleepCounter).text = getString(
                R.string.sleep_counter,
                fullTime!! - elapsedTime!! + 1
            )
            showWarning()
        }
    }

    /**
     * Reuses the sleep bar for a network message with the cancel button hidden, then shifts the
     * list through showWarning.
     */
    fun showNetworkWarning() {
        requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility =
            VISIBLE
        requireView().findViewById<ImageView>(R.id.cancelSleep).visibility =
            GONE
        requireView().findViewById<TextView>(R.id.sleepCounter).text =
            getString(R.string.network_connection)
        showWarning()
    }

    /**
     * Like positionRecyclerView, but the bottom follows only whether the player is open, and the
     * top is tied under the warning bar instead of the title guideline.
     */
    fun setPlayerPosition(isPlayerOpen: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.subcategoriesConstraintLayout))

        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        if (isPlayerOpen) {
            constraintSet.connect(
                R.id.subcategoriesCoordinatorLayout,
                ConstraintSet.BOTTOM,
                R.id.subcategoriesTopGuideline,
                ConstraintSet.BOTTOM
            )
        } else {
            constraintSet.connect(
                R.id.subcategoriesCoordinatorLayout,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
        }
        constraintSet.connect(
            R.id.subcategoriesCoordinatorLayout,
            ConstraintSet.TOP,
            R.id.sleepRelativeLayout,
            ConstraintSet.BOTTOM
        )

        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.subcategoriesConstraintLayout))
    }

    /**
     * Resets constraints to the no-warning case, hides the bar and animates the list and empty
     * view back to zero offset over 300 ms.
     */
    fun hideWarning() {
        positionRecyclerView(false)
        requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility = GONE

        ObjectAnimator.ofFloat(
            requireView().findViewById<CoordinatorLayout>(R.id.subcategoriesCoordinatorLayout),
            "translationY", 0F
        ).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.emptyView), "translationY", 0F)
            .apply {
                duration = 300
                start()
            }
    }

    /**
     * Offline, the bar switches to the network text with no cancel button; online, it only makes
     * the cancel button visible and keeps the text the caller set.
     */
    fun showWarning() {
        if (!Utils.isNetworkAvailable(context)) {
            requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility =
                VISIBLE
            requireView().findViewById<ImageView>(R.id.cancelSleep).visibility =
                GONE
            requireView().findViewById<TextView>(R.id.sleepCounter).text =
                getString(R.string.network_connection)
        } else {
            requireView().findViewById<ImageView>(R.id.cancelSleep).visibility = VISIBLE
        }

        // Constraints move first, then both views slide down by 4% of the screen height; a 2000 px
        // tall display gives an 80 px offset.
        positionRecyclerView(true)

        val displayMetrics = DisplayMetrics()
        val windowManager = requireActivity().windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels

        requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility =
            VISIBLE
        ObjectAnimator.ofFloat(
            requireView().findViewById<CoordinatorLayout>(R.id.subcategoriesCoordinatorLayout),
            "translationY", (height * 0.04).toFloat()
        ).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(
            requireView().findViewById<View>(R.id.emptyView), "translationY",
            (height * 0.04).toFloat()
        ).apply {
            duration = 300
            start()
        }
    }

    /**
     * Updates only the counter text; the bar's visibility is left as it is.
     */
    fun onMinuteChange(minute: Int) {
        requireView().findViewById<TextView>(R.id.sleepCounter).text =
            getString(R.string.sleep_counter, minute)
    }

    /**
     * Unregisters from PlayerManager and detaches the rewarded listener, then updates the
     * activity's shared UpdateViewModel and asks HomeActivity to show its own player, sleep and
     * network state again.
     */
    override fun onDestroy() {
        super.onDestroy()
        PlayerManager.setSubcategoryStatusInterface(null)
        rewardedAd?.rewardedVideoAdListener = null
        val updateViewModel = ViewModelProviders.of(requireActivity()).get(
            UpdateViewModel::class.java
        )
        updateViewModel.setOpenPodcasts(true)

        // The activity's player is reopened only when the current channel type is a podcast.
        if (PlayerManager.channelType != null && PlayerManager.channelType == ChannelType.PODCAST) {
            (requireActivity() as HomeActivity).setPlayerOpen()
        }

        (requireActivity() as HomeActivity).showSleepTimeIfNeed()

        Utils.hideKeyboard(requireActivity())

        if (!Utils.isNetworkAvailable(context)) {
            (requireActivity() as HomeActivity).showNetworkWarning()
        }
    }

    /**
     * Runs once after layout, since the pre-draw listener removes itself on its first call, and
     * measures the title text against the room the close button leaves.
     */
    private fun setDescriptionPadding() {
        requireView().findViewById<ImageView>(R.id.closeSubcategories).viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    requireView().findViewById<ImageView>(R.id.closeSubcategories).viewTreeObserver.removeOnPreDrawListener(
                        this
                    )
                    val textWidth = Utils.getTextWidth(
                        requireView().findViewById<TextView>(R.id.subcategoriesTitle).paint, requireView().findViewById<TextView>(
                            R.id.subcategoriesTitle
                        ).text.toString()
                    )
                    val titleWidth = requireView().findViewById<TextView>(R.id.subcategoriesTitle).width
                    val imageViewWidth =
                        requireView().findViewById<ImageView>(R.id.closeSubcategories).measuredWidth

                    // When the text is wider than the title width minus two button widths, both
                    // sides get the button width plus 3 dp of padding; for example a 1000 px
                    // title, a 100 px button and 850 px of text exceed 800, so each side is
                    // padded. Otherwise the padding is cleared.
                    if (textWidth > titleWidth - imageViewWidth * 2) {
                        requireView().findViewById<TextView>(R.id.subcategoriesTitle).setPadding(
                            (requireView().findViewById<ImageView>(R.id.closeSubcategories).measuredWidth
                                    + Utils.convertDpToPixel(context, 3)), 0,
                            (requireView().findViewById<ImageView>(R.id.closeSubcategories).measuredWidth
                                    + Utils.convertDpToPixel(context, 3)), 0
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.subcategoriesTitle)
                            .setPadding(0, 0, 0, 0)
                    }

                    // Returning true lets the current frame draw.
                    return true
                }
            })
    }

    /**
     * Shows a placeholder list with its own adapter while a fetch runs; complete() hides it and
     * stops the animation.
     */
    private fun animateShimmer() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.channelsShimmerViewContainer).visibility =
            VISIBLE

        requireView().findViewById<RecyclerView>(R.id.shimmerRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.shimmerRecyclerView).adapter =
            ShimmerAdapter()

        requireView().findViewById<ShimmerFrameLayout>(R.id.channelsShimmerViewContainer)
            .startShimmerAnimation()
    }

    /**
     * Slides the whole swipe-back layout down by its own height over 500 ms and dismisses only at
     * the end, so the dialog stays up during the animation; used by the close button and back
     * press.
     */
    fun closeSubcategories() {
        val objectAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<SwipeBackLayout>(R.id.subCategoriesSwipeBackLayout),
            "translationY",
            requireView().findViewById<SwipeBackLayout>(R.id.subCategoriesSwipeBackLayout).height.toFloat()
        )
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        objectAnimator.duration = 500
        objectAnimator.start()
    }

    /**
     * Forwards to the adapter; does nothing before initAdapter has created it.
     */
    fun removeAds() {
        subcategoriesAdapter?.removeAds()
    }

    /**
     * Redraws every row when PlayerManager reports a status change.
     */
    override fun onUpdate() {
        subcategoriesAdapter?.notifyDataSetChanged()
    }

    /**
     * Same fetch as the empty-cache branch in onViewCreated, but without the network check, and
     * only while no rows for this parent are stored.
     */
    fun synchronizeSubcategoriesIfNeed() {
        if (DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder().where(
                PodcastCategoryDao.Properties.ParentId.eq(podcastId)
            ).orderAsc(PodcastCategoryDao.Properties.Priroity).list().size == 0
        ) {
            animateShimmer()

            val country = countryForPath(LanguageHelper.languages(context), Constant.COUNTRY!!)

            Synchronisation.sharedInsance()?.podCastCategorySynchronisation(
                this, country.code,
                podcastId
            )
        }
    }

    /**
     * Reloads the full list from the database on each query, then keeps rows whose name contains
     * the query, case-insensitive in the default locale; "rock" matches "Classic Rock". A null or
     * empty query restores every row, and rows with a null name are dropped.
     */
    private fun updateSubcategoriesFromQuery(query: String?) {
        var categories: List<PodcastCategory> =
            DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder().where(
                PodcastCategoryDao.Properties.ParentId.eq(podcastId)
            ).orderAsc(PodcastCategoryDao.Properties.Priroity).list()

        if (!query.isNullOrEmpty()) {
            val filteredList = ArrayList<PodcastCategory>()

            for (category in categories) {
                category.name ?: continue

                if (category.name.lowercase(Locale.getDefault())
                        .contains(query.lowercase(Locale.getDefault()))
                ) {
                    filteredList.add(category)
                }
            }

            categories = filteredList
        }

        subcategoriesAdapter?.setPodcastCategories(categories)
        subcategoriesAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns the language whose path matches case-insensitively, or the first language when none
     * match; the list must not be empty.
     */
    private fun countryForPath(languages: ArrayList<Language>, path: String): Language {
        for (language in languages) {
            if (language.path.lowercase(Locale.getDefault())
                == path.lowercase(Locale.getDefault())
            ) {
                return language
            }
        }
        return languages[0]
    }

    /**
     * Creates the interstitial and starts loading it with a "G" max_ad_content_rating extra; its
     * first listener marks the interstitial as the ad to show once loaded. setInterstitialListener
     * replaces this listener later.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }
        }
        interstitialAd?.loadAd(request)
    }

    /**
     * Gets the shared rewarded ad instance and starts loading it with the same rating extra; its
     * first listener marks the rewarded ad as the one to show once loaded.
     */
    private fun loadRewarded() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedAd?.userId = "userId"

        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val request = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

        rewardedAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = false
            }

            override fun onRewardedVideoAdOpened() {}

            override fun onRewardedVideoStarted() {}

            override fun onRewardedVideoAdClosed() {}

            override fun onRewarded(p0: RewardItem?) {}

            override fun onRewardedVideoAdLeftApplication() {}

            override fun onRewardedVideoAdFailedToLoad(p0: Int) {}

            override fun onRewardedVideoCompleted() {}
        }
        rewardedAd?.loadAd(Constant.REWARDED, request)
    }

    /**
     * Replaces the rewarded listener so that closing the ad opens the tapped category. On close it
     * resumes playback only if showAd paused it, switches back to interstitials, reloads the
     * interstitial, saves the ad time and opens the channels.
     */
    private fun setRewardedListener(podcastCategory: PodcastCategory) {
        rewardedAd?.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
                isLoadedAd = true
            }

            override fun onRewardedVideoAdOpened() {}

            override fun onRewardedVideoStarted() {}

            override fun onRewardedVideoAdClosed() {
                if (!isPause) {
                    PlayerManager.pausePlay()
                } else {
                    isPause = false
                }

                isLoadedAd = false
                isShowInterstitialAd = true

                val extras = Bundle()
                extras.putString("max_ad_content_rating", "G")
                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
                interstitialAd?.loadAd(request)

                Utils.saveInterstitialTime(context)
                openChannels(podcastCategory)
            }

            override fun onRewarded(p0: RewardItem?) {}

            override fun onRewardedVideoAdLeftApplication() {}

            // A failed load only clears the flag; the tap was already handled by showAd returning
            // false, so nothing opens here.
            override fun onRewardedVideoAdFailedToLoad(p0: Int) {
                isLoadedAd = false
            }

            override fun onRewardedVideoCompleted() {}
        }
    }

    /**
     * Replaces the interstitial listener so that closing the ad opens the tapped category, with
     * the same pause pairing, flag reset, reload and saved ad time as the rewarded path.
     */
    private fun setInterstitialListener(podcastCategory: PodcastCategory) {
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }

            override fun onAdClosed() {
                if (!isPause) {
                    PlayerManager.pausePlay()
                } else {
                    isPause = false
                }

                isShowInterstitialAd = true
                isLoadedAd = false

                val extras = Bundle()
                extras.putString("max_ad_content_rating", "G")
                val request = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
                interstitialAd?.loadAd(request)

                Utils.saveInterstitialTime(context)
                openChannels(podcastCategory)
            }

            override fun onAdFailedToLoad(p0: LoadAdError?) {
                super.onAdFailedToLoad(p0)
                isLoadedAd = false
            }
        }
    }

    /**
     * Binds the chosen ad's listener to the tapped category, then shows that ad if it is loaded;
     * otherwise it starts a new load and returns false so the caller opens the channels right
     * away. A true result means the close handler will open them.
     */
    private fun showAd(podcastCategory: PodcastCategory): Boolean {
        if (isShowInterstitialAd) {
            setInterstitialListener(podcastCategory)
        } else {
            setRewardedListener(podcastCategory)
        }

        if (isLoadedAd) {
            // Records whether the player was already stopped, so only a pause made here is undone
            // when the ad closes.
            isPause = PlayerManager.playerStatus() == PlayerStatus.IN_STOP

            if (!isPause) {
                PlayerManager.pausePlay()
            }

            if (isShowInterstitialAd) {
                interstitialAd?.show()
            } else {
                rewardedAd?.show()
            }
        } else {
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "G")
            val request = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()

            if (isShowInterstitialAd) {
                interstitialAd?.loadAd(request)
            } else {
                rewardedAd?.loadAd(Constant.REWARDED, request)
            }
        }

        return isLoadedAd
    }

    /**
     * Creates the adapter once and reuses it on later calls, replacing its list and click handler
     * each time.
     */
    private fun initAdapter(podcastCategories: List<PodcastCategory>) {
        if (subcategoriesAdapter == null) {
            subcategoriesAdapter = SubcategoriesAdapter(requireContext())
        }
        subcategoriesAdapter?.setPodcastCategories(podcastCategories)

        // Rows flagged for removed ads open at once; otherwise an ad is tried when Utils says one
        // is due, and the channels open directly only when no ad was loaded. Taps after the first
        // are ignored while isChannelsOpen is set.
        subcategoriesAdapter?.setRecycleViewClickListener { podcastCategory, isRemoveAds ->
            if (!isChannelsOpen) {
                isChannelsOpen = true

                if (isRemoveAds) {
                    openChannels(podcastCategory)
                } else if (Utils.isNeedToShowAd(activity)) {
                    val isLoadedAd = showAd(podcastCategory)

                    if (!isLoadedAd) {
                        openChannels(podcastCategory)
                    }
                } else {
                    openChannels(podcastCategory)
                }
            }
        }
    }

    /**
     * Replaces the channels container with a ChannelsFragment that receives the subcategory id,
     * this podcastId and isPodcast true, then hides the warning bar and moves the list back.
     */
    private fun openChannels(podcastCategory: PodcastCategory) {
        val bundle = Bundle()
        bundle.putLong("subcategoryId", podcastCategory.id)
        bundle.putLong("podcastId", podcastId)
        bundle.putBoolean("isPodcast", true)

        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_top_start_fragment, R.anim.slide_top_end_fragment
            )
            .replace(
                R.id.channelsContainer, ChannelsFragment().apply {
                    arguments = bundle
                }
            )
            .commit()

        requireView().findViewById<View>(R.id.sleepRelativeLayout).visibility = GONE
        hideWarning()
    }

    /**
     * Sets up the list with a 1 dp item offset and a vertical layout, then scrolls to the first
     * row whose id equals the subcategory PlayerManager currently reports.
     */
    private fun initSubcategoriesRecyclerView(podcastCategories: List<PodcastCategory>) {
        requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView)
            .addItemDecoration(
                ItemOffsetDecoration(
                    Utils.convertDpToPixel(context, 1)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView)
            .setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView).layoutManager =
            mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView).adapter =
            subcategoriesAdapter

        for (i in podcastCategories.indices) {
            val subcategoryId = PlayerManager.subcategoryId
            val id: Long? = podcastCategories[i].id
            // Rows with a null id are skipped; the loop stops at the first match, so only one
            // scroll happens.
            if (id != null && subcategoryId == id) {
                requireView().findViewById<RecyclerView>(R.id.subcategoryRecycleView)
                    .scrollToPosition(i)
                break
            }
        }
    }
}
