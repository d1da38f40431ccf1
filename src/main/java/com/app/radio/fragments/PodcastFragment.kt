/*
 * Lists podcast categories of type 1 from the local database, ordered by priority. When the table
 * is empty and the network is available, it starts a podcast synchronisation and fills the list
 * once a "podcastFinish" local broadcast arrives. Tapping a category can first show an
 * interstitial or rewarded ad, and that ad's close callback then opens a SubcategoriesFragment for
 * the category. The click handler, showAd and the ad listeners share the flags
 * isSubcategoriesOpen, isLoadedAd, isShowInterstitialAd and isPause, while PlayerManager callbacks
 * and the activity-scoped UpdateViewModel reset the open flag and refresh the rows.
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

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.PodcastAdapter
import com.app.radio.adapters.ShimmerAdapter
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.PodcastCategory
import com.app.radio.models.PodcastCategoryDao
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.sync.Synchronisation
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.UpdateViewModel
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class PodcastFragment : DialogFragment(), PlayerManager.PodcastStatusInterface {

    /**
     * Both ad objects stay null until onViewCreated calls loadRewarded and loadInterstitial.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedVideoAd? = null

    /**
     * Blocks repeated taps: set on the first accepted click and cleared only by onUpdateStatus or
     * an openPodcasts emission.
     */
    private var isSubcategoriesOpen = false
    private var podcastAdapter: PodcastAdapter? = null
    /**
     * True when the player was already stopped before an ad, so the close callback skips its
     * pausePlay call; that callback consumes the flag by resetting it to false.
     */
    private var isPause: Boolean = false
    /**
     * Chooses the next ad type. It starts true, turns false when a rewarded ad loads or closes,
     * and turns true again when an interstitial loads or closes.
     */
    private var isShowInterstitialAd = true
    /**
     * Shared by both ad types, so it only reflects whichever listener last reported a load or
     * close.
     */
    private var isLoadedAd = false


    /**
     * Runs after synchronisation finishes. It hides the shimmer, rereads the categories and
     * attaches a freshly built adapter. It is registered only between onViewCreated and
     * onDestroyView, so requireView has a view to return.
     */
    private val podcastFinish: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val podcastRecyclerView = requireView().findViewById<RecyclerView>(R.id.podcastRecycleView)
            val shimmer = requireView().findViewById<ShimmerFrameLayout>(R.id.podcastsShimmerViewContainer)
            shimmer.visibility = View.GONE
            shimmer.stopShimmerAnimation()

            val categories: ArrayList<PodcastCategory> =
                DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder()
                    .where(PodcastCategoryDao.Properties.Type.eq(1))
                    .orderAsc(PodcastCategoryDao.Properties.Priroity)
                    .list() as ArrayList<PodcastCategory>
            initAdapter(categories)
            // Needed because initAdapter replaces podcastAdapter, and the RecyclerView still holds
            // the old adapter or null.
            podcastRecyclerView.adapter = podcastAdapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_podcast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories: ArrayList<PodcastCategory> =
            DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder()
                .where(PodcastCategoryDao.Properties.Type.eq(1))
                .orderAsc(PodcastCategoryDao.Properties.Priroity)
                .list() as ArrayList<PodcastCategory>
        // Lets onUpdateStatus reach this fragment.
        PlayerManager.setPodcastStatusInterface(this)
        // Empty table: online it shows the shimmer and syncs; offline it hides the shimmer and
        // leaves the list without an adapter.
        if (categories.size == 0) {
            if (Utils.isNetworkAvailable(activity)) {
                animateShimmer()
                Synchronisation.sharedInsance()?.synchronizePodcasts(context)
            } else {
                requireView().findViewById<ShimmerFrameLayout>(R.id.podcastsShimmerViewContainer).visibility = View.GONE
                requireView().findViewById<ShimmerFrameLayout>(R.id.podcastsShimmerViewContainer).stopShimmerAnimation()
            }
        } else {
            initAdapter(categories)
        }
        // Attaches podcastAdapter, which is still null when the table was empty; the receiver
        // attaches the real one later.
        initPodcastsRecyclerView()
        // Preloads both ads so the first tap may already have one ready.
        loadRewarded()
        loadInterstitial()
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            podcastFinish,
            IntentFilter("podcastFinish")
        )
        // Scoped to the activity, so other fragments of the same activity post to the same
        // LiveData.
        val model = ViewModelProviders.of(requireActivity())
            .get(UpdateViewModel::class.java)
        model.getUpdatePodcasts().observe(viewLifecycleOwner, object :
            Observer<Long> {
            override fun onChanged(currentPodcastId: Long?) {
                // Expects a non-null id; the adapter redraws all rows to mark the current podcast.
                podcastAdapter?.setPodcastId(currentPodcastId!!)
                podcastAdapter?.notifyDataSetChanged()
            }
        })
        model.openPodcasts.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isOpening: Boolean?) {
                // Any emission, true or false, clears the flag.
                isSubcategoriesOpen = false
            }
        })
    }

    private fun initPodcastsRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.podcastRecycleView)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.podcastRecycleView).layoutManager =
            LinearLayoutManager(context)
        // Adds 2 dp of item spacing, converted to pixels for the device.
        requireView().findViewById<RecyclerView>(R.id.podcastRecycleView)
            .addItemDecoration(
                ItemOffsetDecoration(
                    Utils.convertDpToPixel(context, 2)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.podcastRecycleView).adapter =
            podcastAdapter
    }

    /**
     * Does nothing before the view exists, so requireView cannot throw here. Unlike onViewCreated
     * it does not check the network before syncing.
     */
    fun synchronizePodcastsIfNeed() {
        if (view != null) {
            val categories: ArrayList<PodcastCategory> =
                DB.sharedInsance().daoSession.podcastCategoryDao.queryBuilder()
                    .where(PodcastCategoryDao.Properties.Type.eq(1))
                    .orderAsc(PodcastCategoryDao.Properties.Priroity)
                    .list() as ArrayList<PodcastCategory>
            if (categories.size == 0) {
                animateShimmer()
                Synchronisation.sharedInsance()?.synchronizePodcasts(context)
            }
        }
    }

    fun removeAds() {
        podcastAdapter?.removeAds()
    }

    /**
     * This listener only marks the ad as loaded; setInterstitialListener replaces it on each tap
     * that goes through showAd.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = Constant.INTERSTITIAL
        val extras = Bundle()
        // Extras passed to the AdMob adapter limit the ad content rating to G.
        extras.putString("max_ad_content_rating", "G")
        val adRequest: AdRequest =
            AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                extras
            ).build()
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
            }
        }
        interstitialAd?.loadAd(adRequest)
    }

    /**
     * No listener is set on the rewarded ad here, so a load finishing before the first tap does
     * not set isLoadedAd.
     */
    private fun loadRewarded() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context)
        rewardedAd?.userId = "userId"
        val extras = Bundle()
        extras.putString("max_ad_content_rating", "G")
        val adRequest: AdRequest =
            AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                extras
            ).build()
        rewardedAd?.loadAd(Constant.REWARDED, adRequest)
    }

    /**
     * The listener captures the tapped category, so it is rebuilt on every showAd call.
     */
    private fun setRewardedListener(category: PodcastCategory) {
        rewardedAd?.rewardedVideoAdListener = object :
            RewardedVideoAdListener {
            override fun onRewardedVideoAdOpened() {}
            override fun onRewardedVideoStarted() {}
            override fun onRewardedVideoAdClosed() {
                // Calls pausePlay a second time, matching the call showAd made before showing,
                // unless the player was already stopped.
                if (!isPause)
                    PlayerManager.pausePlay()
                else
                    isPause = false
                // Resets the loaded state and loads a new rewarded ad. isShowInterstitialAd stays
                // false, so a rewarded ad remains the next choice.
                isLoadedAd = false
                isShowInterstitialAd = false

                val extras = Bundle()
                extras.putString("max_ad_content_rating", "G")
                val adRequest: AdRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        extras
                    ).build()
                rewardedAd?.loadAd(Constant.REWARDED, adRequest)
                Utils.saveInterstitialTime(context)
                // The subcategories open only after the ad closes, not when it is shown.
                openSubcategories(category)
            }

            override fun onRewardedVideoAdLeftApplication() {}
            override fun onRewardedVideoAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = false
            }

            override fun onRewardedVideoAdFailedToLoad(i: Int) {}
            override fun onRewarded(rewardItem: RewardItem) {
            }

            override fun onRewardedVideoCompleted() {}
        }
    }

    /**
     * Follows the same pattern as the rewarded listener. After closing, isShowInterstitialAd
     * becomes true, so an interstitial remains next.
     */
    private fun setInterstitialListener(category: PodcastCategory) {
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedAd = true
                isShowInterstitialAd = true
            }

            override fun onAdClosed() {
                if (!isPause)
                    PlayerManager.pausePlay()
                else
                    isPause = false
                isShowInterstitialAd = true
                isLoadedAd = false
                val extras = Bundle()
                extras.putString("max_ad_content_rating", "G")
                val adRequest: AdRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        extras
                    ).build()
                interstitialAd?.loadAd(adRequest)
                Utils.saveInterstitialTime(context)
                openSubcategories(category)
            }
        }
    }

    /**
     * Returns whether a loaded ad was shown. For example, if the interstitial has loaded, it sets
     * the listener, pauses playback, shows the ad and returns true, and onAdClosed later opens the
     * category. If nothing has loaded, it requests a load for later taps and returns false, so the
     * caller opens the category at once.
     */
    private fun showAd(category: PodcastCategory): Boolean {
        // The listener must be in place before show so that the close callback knows which
        // category to open.
        if (isShowInterstitialAd) {
            setInterstitialListener(category)
        } else {
            setRewardedListener(category)
        }
        if (isLoadedAd) {
            // IN_STOP means nothing is playing, so pausing is skipped here and resuming is skipped
            // on close.
            isPause = PlayerManager.playerStatus() == PlayerStatus.IN_STOP
            if (!isPause)
                PlayerManager.pausePlay()
            if (isShowInterstitialAd)
                interstitialAd?.show()
            else
                rewardedAd?.show()
        } else {
            val extras = Bundle()
            extras.putString("max_ad_content_rating", "G")
            val adRequest: AdRequest =
                AdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                ).build()
            if (isShowInterstitialAd)
                interstitialAd?.loadAd(adRequest)
            else
                rewardedAd?.loadAd(Constant.REWARDED, adRequest)
        }
        return isLoadedAd
    }


    /**
     * Builds a new adapter on each call. Its click listener routes every tap through the ad gate.
     */
    private fun initAdapter(categories: ArrayList<PodcastCategory>) {
        podcastAdapter = PodcastAdapter(requireActivity())
        podcastAdapter?.setCategories(categories)
        podcastAdapter?.setRecycleViewClickListener(object : PodcastAdapter.PodcastAdapterInterface {
                override fun onClick(category: PodcastCategory, isRemoveAds: Boolean) {
                    if (!isSubcategoriesOpen) {
                        isSubcategoriesOpen = true
                        // When the adapter reports ads as removed, the category opens directly
                        // with no ad check.
                        if (isRemoveAds) {
                            openSubcategories(category)
                        } else {
                            if (Utils.isNeedToShowAd(activity)) {
                                // A false result means no ad was ready, so the category opens
                                // immediately.
                                if (!showAd(category))
                                    openSubcategories(category)
                            } else {
                                openSubcategories(category)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Passes the category id under "podcastId" to a new SubcategoriesFragment and swaps it into
     * subcategoriesContainer with slide animations. It then hides the home activity's warning.
     */
    private fun openSubcategories(category: PodcastCategory) {
        val bundle = Bundle()
        bundle.putLong("podcastId", category.id)
        val transaction = parentFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_top_start_fragment,
            R.anim.slide_top_end_fragment
        )
        val fragment = SubcategoriesFragment()
        fragment.arguments = bundle
        transaction.replace(R.id.subcategoriesContainer, fragment).commit()
        val activity: HomeActivity? = activity as HomeActivity?
        activity?.hideMainWarning()
    }

    /**
     * Shows a placeholder list driven by ShimmerAdapter while synchronisation runs; the
     * podcastFinish receiver hides it again.
     */
    private fun animateShimmer() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.podcastsShimmerViewContainer).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.podcastsShimmerRecyclerView).layoutManager =
            LinearLayoutManager(context)
        val adapter = ShimmerAdapter()
        requireView().findViewById<RecyclerView>(R.id.podcastsShimmerRecyclerView).adapter =
            adapter
        requireView().findViewById<ShimmerFrameLayout>(R.id.podcastsShimmerViewContainer).startShimmerAnimation()
    }

    /**
     * Unregisters before super so requireActivity still returns the activity, pairing with the
     * registration in onViewCreated.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            podcastFinish
        )
        super.onDestroyView()
    }

    /**
     * Player status callback: allows a new category tap and redraws the rows.
     */
    override fun onUpdateStatus() {
        isSubcategoriesOpen = false
        podcastAdapter?.notifyDataSetChanged()
    }
}
