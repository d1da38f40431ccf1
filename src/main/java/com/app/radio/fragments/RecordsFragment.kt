/*
 * Lists the recordings stored in the local database, shows an empty-state image when there are
 * none, and opens a record player dialog when one is played. Playback goes from playRecord,
 * sometimes through an interstitial or rewarded ad, to closeChannelsPlayer and then
 * openRecordPlayer. When an ad is shown, the player opens only from that ad's close callback. The
 * flags isShowInterstitialAd and isLoadedAd are shared by both ad types and make them take turns.
 * An activity-scoped RecordsViewModel tells the list when to reload, and deletion is confirmed
 * through RecordDeleteDialogFragment, which has this fragment as its target.
 */
package com.app.radio.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.RecordsAdapter
import com.app.radio.dialogfragments.RecordDeleteDialogFragment
import com.app.radio.enums.ChannelType
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Record
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sync.DB
import com.app.radio.utils.ItemOffsetDecoration
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.RecordsViewModel
import com.app.radio.viewmodels.UpdateViewModel
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions

/**
 * Acts as the adapter's listener for play and delete actions, and as the delete dialog's callback
 * through RecordDeleteInterface.
 */
class RecordsFragment :
   DialogFragment(),
   RecordsAdapter.RecordAdapterListener,
   RecordDeleteDialogFragment.RecordDeleteInterface {

   /**
    * Created in initAdapter; stays null until the view exists, so the calls on it use safe calls.
    */
   private var recordsAdapter: RecordsAdapter? = null

   private var notificationService: NotificationService? = null

   private var interstitialAd: InterstitialAd? = null
   private var rewardedAd: RewardedAd? = null

   /**
    * Picks which ad showAd uses: true means interstitial, false means rewarded. It becomes false
    * when a rewarded ad loads or an interstitial closes, and true again after a rewarded ad ends.
    */
   private var isShowInterstitialAd = true
   /**
    * One readiness flag for both ad types, so a loaded interstitial can mark the pair ready even
    * while the rewarded ad is still loading.
    */
   private var isLoadedAd = false
   /**
    * Blocks a second playRecord call until the RecordsViewModel player-open event clears it.
    */
   private var isRecordPlayerOpen = false

   override fun onCreate(
      savedInstanceState: Bundle?
   ) {
      super.onCreate(
         savedInstanceState
      )
      // Null when the fragment has no activity yet; the cast expects the host to be HomeActivity.
      notificationService = (activity as HomeActivity?)?.notificationService
   }

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      return inflater.inflate(
         R.layout.fragment_records,
         container,
         false
      )
   }

   override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
   ) {
      super.onViewCreated(
         view,
         savedInstanceState
      )

      val daoSession = DB.sharedInsance()!!.daoSession
      val records = daoSession!!.recordDao.loadAll() as ArrayList<Record>

      // An empty table only shows the image here; the list is still set up below so later observer
      // updates can fill it.
      if (records.size == 0) {
         val recordEmptyPanda = view!!.findViewById<ImageView>(
            R.id.recordEmptyPanda
         )
         recordEmptyPanda.setVisibility(
            View.VISIBLE
         )
      }

      // initAdapter reads view!!, so it must run here, after the view exists.
      initAdapter()

      loadRewarded()
      // Both ads start loading at once; whichever finishes first sets isLoadedAd, and a finished
      // rewarded load also switches the next ad to rewarded.
      loadInterstitial()

      // The model is scoped to the activity, so other screens can post to the same LiveData this
      // fragment observes.
      ViewModelProviders.of(
         requireActivity()
      ).get(
         RecordsViewModel::class.java
      ) .let {
         // The posted value is ignored; each event reloads every record from the database and
         // updates the image and the adapter from that fresh list.
         it.getRecord().observe(
            viewLifecycleOwner,
            Observer {
               val daoSession = DB.sharedInsance()!!.daoSession
               val records = daoSession!!.recordDao.loadAll() as ArrayList<Record>

               if (records.size == 0) {
                  val recordEmptyPanda = view!!.findViewById<ImageView>(
                     R.id.recordEmptyPanda
                  )
                  recordEmptyPanda.setVisibility(
                     View.VISIBLE
                  )
               } else {
                  val recordEmptyPanda = view!!.findViewById<ImageView>(
                     R.id.recordEmptyPanda
                  )
                  recordEmptyPanda.setVisibility(
                     View.GONE
                  )
                  recordsAdapter?.setRecords(
                     records
                  )
               }
               // Runs in both branches, so an emptied list is redrawn even though setRecords is
               // skipped.
               recordsAdapter?.notifyDataSetChanged()
            }
         )
         it.getRecordPlayerOpen().observe(
            viewLifecycleOwner,
            Observer {
               // Clears the guard checked in playRecord so another record can be opened.
               isRecordPlayerOpen = false
            }
         )
      }
   }

   /**
    * Loads the records again instead of reusing onViewCreated's list, so the adapter starts with
    * the current table contents.
    */
   private fun initAdapter() {
      val daoSession = DB.sharedInsance()!!.daoSession
      val records = daoSession!!.recordDao.loadAll() as ArrayList<Record>

      view!!.findViewById<RecyclerView>(
         R.id.recordsRecyclerView
      ).addItemDecoration(
         ItemOffsetDecoration(
            Utils.convertDpToPixel(
               context,
               2
            )
         )
      )

      view!!.findViewById<RecyclerView>(
         R.id.recordsRecyclerView
      ).setHasFixedSize(
         true
      )

      val layoutManager = LinearLayoutManager(context)

      view!!.findViewById<RecyclerView>(
         R.id.recordsRecyclerView
      ).layoutManager = layoutManager

      // Inside apply, this is the adapter, so this@RecordsFragment is needed to register the
      // fragment as the listener.
      recordsAdapter = RecordsAdapter(
         context
      ) .apply {
         setRecords(
            records
         )
         setRecordAdapterListener(
            this@RecordsFragment
         )
      }

      view!!.findViewById<RecyclerView>(
         R.id.recordsRecyclerView
      ).adapter = recordsAdapter

   }

   /**
    * Part of the adapter listener contract; it does nothing once the fragment's view is gone.
    */
   override fun setVisibleNotRecord() {
      if (view != null) {
         val daoSession = DB.sharedInsance()!!.daoSession
         val records = daoSession!!.recordDao.loadAll() as ArrayList<Record>

         if (records.size == 0) {
            val recordEmptyPanda = requireView()!!.findViewById<View>(
               R.id.recordEmptyPanda
            )
            recordEmptyPanda.visibility = View.VISIBLE
         } else {
            val recordEmptyPanda = requireView()!!.findViewById<View>(
               R.id.recordEmptyPanda
            )
            recordEmptyPanda.visibility = View.GONE
         }
      }

   }

   /**
    * Passes the request to the adapter, which owns any ad rows in the list.
    */
   fun removeAds() {
      recordsAdapter?.removeAds()
   }

   /**
    * Posts to the UI thread so callers on other threads can refresh the list; it is skipped when
    * the fragment has no activity.
    */
   override fun notifyDataSetChanged() {
      val activity = activity
      if (activity != null) {
         activity.runOnUiThread(object : Runnable {
            override fun run() {
               recordsAdapter?.notifyDataSetChanged()
            }
         })
      }
   }

   private fun loadInterstitial() {
      interstitialAd = InterstitialAd(context).apply {
         adUnitId = Constant.INTERSTITIAL
      }
      val extras = Bundle()
      // Limits the ad content rating to the general-audience level; the same extras bundle is
      // built for every ad request here.
      extras.putString("max_ad_content_rating", "G")
      val adRequest = AdRequest.Builder()
         .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
         .build()

      // This first listener only marks readiness; setInterstitialListener later replaces it with
      // one that also opens the player.
      interstitialAd?.adListener = object : AdListener() {
         override fun onAdLoaded() {
            isLoadedAd = true
         }

      }

      interstitialAd?.loadAd(adRequest)

   }

   private fun loadRewarded() {
      rewardedAd = RewardedAd(
         requireContext(),
         Constant.REWARDED
      )

      val serverSideVerificationOptions = ServerSideVerificationOptions.Builder()
         .setUserId("userId")
         .build()

      rewardedAd!!.setServerSideVerificationOptions(
         serverSideVerificationOptions
      )

      val extras = Bundle()
      extras.putString("max_ad_content_rating", "G")
      val adRequest = AdRequest.Builder()
         .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
         .build()

      // If the load never succeeds, isShowInterstitialAd stays true and only the interstitial is
      // used.
      rewardedAd?.loadAd(
         adRequest,
         object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
               isLoadedAd = true
               isShowInterstitialAd = false
            }
         }
      )
   }

   /**
    * Replaces the interstitial listener so that its close callback knows which record to open.
    */
   private fun setInterstitialListener(
      recordId: Long
   ) {
      interstitialAd?.adListener = object : AdListener() {
         override fun onAdLoaded() {
            isLoadedAd = true
         }

         // After an interstitial, the next ad is rewarded: readiness is reset, a new rewarded ad
         // is loaded, the ad time is saved, and then the player opens.
         override fun onAdClosed() {
            isShowInterstitialAd = false
            isLoadedAd = false
            loadRewarded()
            Utils.saveInterstitialTime(context)
            closeChannelsPlayer()
            openRecordPlayer(recordId)
         }
      }
   }

   /**
    * Returns true when an ad was actually shown, in which case its close callback opens the
    * player; false means the caller opens the player itself.
    */
   private fun showAd(
      recordId: Long
   ): Boolean {
      // Channel playback stops before any ad, even when no ad ends up shown.
      closeChannelsPlayer()

      if (isShowInterstitialAd) {
         setInterstitialListener(recordId)
      }
      // Example: with the interstitial loaded and no rewarded ad loaded, both flags are true, so
      // the interstitial is shown and onAdClosed later opens the record.
      if (isLoadedAd) {
         if (isShowInterstitialAd) {
            interstitialAd?.show()
         } else {
            showRewarded(
               recordId
            )
         }
      } else {
         // Nothing is ready, so the ad of the current type is reloaded for the next play, and this
         // call returns false.
         val extras = Bundle()
         extras.putString("max_ad_content_rating", "G")
         val adRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()

         if (isShowInterstitialAd) {
            interstitialAd?.loadAd(
               adRequest
            )
         } else {
            loadRewarded()
         }
      }

      // Read after any show() call; the ad callbacks are what reset this flag.
      return isLoadedAd
   }

   private fun showRewarded(
      recordId: Long
   ) {
      // Either callback below ends in initAdAfterShowAd, so the player opens even when the ad
      // fails to show.
      rewardedAd?.show(
         requireActivity(),
         object : RewardedAdCallback() {
            // The reward itself triggers nothing; the player opens only when the ad closes or
            // fails.
            override fun onUserEarnedReward(
               rewardItem: RewardItem
            ) {
            }

            override fun onRewardedAdClosed() {
               initAdAfterShowAd(
                  recordId
               )
            }

            override fun onRewardedAdFailedToShow(
               adError: AdError
            ) {
               initAdAfterShowAd(
                  recordId
               )
            }
         }
      )
   }

   /**
    * Shared ending for rewarded ads: it switches the next ad back to interstitial, reuses an
    * interstitial that is already loaded or starts loading one, then saves the ad time and opens
    * the player.
    */
   private fun initAdAfterShowAd(
      recordId: Long
   ) {
      isLoadedAd = false
      isShowInterstitialAd = true

      val extras = Bundle()
      extras.putString("max_ad_content_rating", "G")
      val adRequest = AdRequest.Builder()
         .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
         .build()

      // interstitialAd must have been created by loadInterstitial before this runs.
      if (interstitialAd!!.isLoaded) {
         isLoadedAd = true
      } else {
         interstitialAd?.loadAd(adRequest)
      }

      // Saved only after an ad was shown, never when playback opens without one.
      Utils.saveInterstitialTime(context)
      closeChannelsPlayer()
      openRecordPlayer(recordId)
   }

   /**
    * Three ways to start playback: if ads are removed it opens directly; if Utils.isNeedToShowAd
    * allows an ad, it goes through showAd; otherwise it opens directly.
    */
   override fun playRecord(
      recordId: Long, isRemoveAds:Boolean
   ) {
      if (isRecordPlayerOpen) return


      isRecordPlayerOpen = true

      if(isRemoveAds) {
         closeChannelsPlayer()
         openRecordPlayer(recordId)
      } else if (Utils.isNeedToShowAd(activity)) {
         // When no ad was ready, showAd has already stopped channel playback, so only the player
         // needs opening.
         if (!showAd(recordId)) {
            openRecordPlayer(recordId)
         }
      } else {
         closeChannelsPlayer()
         openRecordPlayer(recordId)
      }
   }

   /**
    * Passes the id under the key recordId and then sets channelType to RECORD. A later
    * closeChannelsPlayer matches no branch of its when for RECORD, so no list update is posted.
    */
   private fun openRecordPlayer(
      recordId: Long
   ) {
      val bundle = Bundle()
      bundle.putLong("recordId", recordId)
      RecordPlayerFragment()
         .apply {
            arguments = bundle
         }.show(
            parentFragmentManager, "dialog"
         )

      PlayerManager.channelType = ChannelType.RECORD
   }

   /**
    * First it stops live channel playback, if any is running, and resets the player UI across the
    * fragments. Then it notifies the list that was last playing so it can clear its playing state.
    */
   private fun closeChannelsPlayer(
   ) {
      // started must not be null here.
      if (PlayerManager.started!!) {
         PlayerManager.setStarted(false)
         PlayerManager.exoPlayer?.stop()
         PlayerManager.channel = null
         PlayerManager.song = null
         // Dismisses the channel player dialog and cancels its notification, if that fragment is
         // attached.
         val playerFragment = parentFragmentManager!!.findFragmentById(
            R.id.playerContainer
         ) as PlayerFragment?

         playerFragment?.dismiss()
         playerFragment?.cancelNotification()

         // Both list fragments and the activity are told that the player bar is gone.
         val channelsFragment = activity?.supportFragmentManager?.
         findFragmentById(
            R.id.channelsContainer
         ) as ChannelsFragment?
         channelsFragment?.setPlayerPosition(
            false
         )

         val subcategoryFragment = activity?.supportFragmentManager?.
         findFragmentById(
            R.id.subcategoriesContainer
         ) as SubcategoriesFragment?
         subcategoryFragment?.setPlayerPosition(
            false
         )
         (activity as HomeActivity).setChannelsPosition(
            false
         )
      }

      // This runs even when nothing was started, so the last-used list still gets its update.
      if (PlayerManager.channelType != null) {
         val updateViewModel = ViewModelProviders.of(
            requireActivity()
         ).get(
            UpdateViewModel::class.java
         )

         // Most branches post -1. The category and podcast branches also reset the stored id to
         // -1, and podcasts post 0 instead.
         when (PlayerManager.channelType) {
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_MUSIC,
            ChannelType.FAVORITE_PODCAST->
               updateViewModel.setUpdateFavorites(
                  -1
               )
            ChannelType.CATEGORY -> {
               PlayerManager.categoryId = -1
               updateViewModel.setCategoryUpdate(
                  -1
               )
            }

            ChannelType.PODCAST -> {
               PlayerManager.subcategoryId = -1
               updateViewModel.setUpdatePodcasts(
                  0
               )
            }

            ChannelType.WORLD ->
               updateViewModel.setUpdateWorldChannels(
                  -1
               )

            ChannelType.COUNTRY ->
               updateViewModel.setUpdateCountryChannels(
                  -1
               )

            // Takes pager page 3 as the MusicFragment; the cast fails if that page is something
            // else.
            ChannelType.MUSIC -> {
               val musicFragment = (requireActivity() as HomeActivity).myPagerAdapter
                  ?.getItem(
                     3
                  ) as MusicFragment
               musicFragment.updateMusic()
            }
         }
      }

   }

   /**
    * Setting the target fragment is how the dialog reaches deleteRecord's counterpart,
    * updateRecordAdapter, on this fragment.
    */
   override fun deleteRecord(
      recordId: Long
   ) {

      val bundle = Bundle()
      bundle.putLong("recordId", recordId)
      RecordDeleteDialogFragment()
         .apply {
            arguments = bundle
            setTargetFragment(
               this@RecordsFragment,
               0
            )
         }.show(
            parentFragmentManager,
            "recordDelete"
         )

   }

   /**
    * Re-reads the table to decide on the empty-state image, then removes the given record from the
    * adapter's own list.
    */
   override fun updateRecordAdapter(
      record: Record
   ) {

      val daoSession = DB.sharedInsance()!!.daoSession
      val records = daoSession!!.recordDao.loadAll() as ArrayList<Record>

      // Only switches the image on here; a non-empty table leaves its visibility as it is.
      if (records.size == 0) {
         setVisibleNotRecord()
      }

      recordsAdapter?.deleteRecord(
         record
      )
   }
}
