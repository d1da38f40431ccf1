/*
 * Shows the full-screen player as a dialog over HomeActivity for whatever PlayerManager currently
 * holds: a radio or podcast Channel, or a Song for the music types. Every repaint reads the
 * current item and status from PlayerManager and sends the same item to NotificationService. The
 * same update helpers are reached from PlayerManager callbacks (onUpdate, updateMetadata,
 * startPodcast, onPlay), from RecordManager's onFinishRecord and from a local broadcast received
 * while the fragment is resumed. Playback and favorite actions then call updateChannels so the
 * list screens behind the player repaint. Two Handler tickers drive the podcast position and
 * recording clocks, and both are stopped in onDestroy.
 */
package com.app.radio.fragments

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.adapters.ChannelsHorizontalAdapter
import com.app.radio.dialogfragments.RecordSaveDialogFragment
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.RecordManager
import com.app.radio.manager.SleepManager
import com.app.radio.models.Channel
import com.app.radio.models.Song
import com.app.radio.services.NotificationService
import com.app.radio.sharing.Constant
import com.app.radio.sharing.ScrollZoomLayoutManager
import com.app.radio.sync.DB
import com.app.radio.ui.ActionSheet
import com.app.radio.utils.CircleTransform
import com.app.radio.utils.Utils
import com.app.radio.viewmodels.FavoritesViewModel
import com.app.radio.viewmodels.UpdateViewModel
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Date

import kotlinx.android.synthetic.main.fragment_player.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements its own record, action sheet and player callbacks; onViewCreated installs this
 * instance as PlayerManager.playerManagerInterface and as RecordManager's listener, so those
 * callbacks start only after the view exists.
 */
class PlayerFragment : DialogFragment(), View.OnClickListener, RecordManager.RecordManagerInterface, ActionSheet.ActionSheetListener, PlayerManager.PodcastDurationInterface, PlayerManager.PlayerManagerInterface {

    /**
     * Ticker for the podcast position. While it is non-null, showPodcastSeekBar returns at once;
     * startPodcast nulls it so the seek bar can be set up again for a new episode.
     */
    internal var podcastDurationHandler: Handler? = null
    /**
     * Artwork URL of the current show, taken from stream metadata or from the last channel image
     * that loaded. An empty string makes updateChannelImage build the image from the channel
     * instead, so every channel switch resets it to empty.
     */
    internal var currentShowUrl: String? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set true by the ad listener when an interstitial finishes loading and false when it is
     * closed; forward and backward skip the ad while it is false.
     */
    internal var isLoadedInterstitial = false
    /**
     * True from the moment an interstitial is shown until it closes. While it is set, a forward or
     * backward tap does nothing at all, so a second tap cannot show the ad twice.
     */
    internal var isShowInterstitial: Boolean = false
    internal var notificationService: NotificationService? = null
    /**
     * Non-null while the recording clock runs. play, pause, forward and backward treat a live
     * handler as "recording on" and toggle the recording off before acting.
     */
    internal var recordHandler: Handler? = null
    /**
     * Recording clock value. It starts equal to startDate and gains one second per tick, so date
     * minus startDate is the recorded length in milliseconds.
     */
    internal var date: Date? = null
    internal var startDate: Date? = null
    /**
     * Title shown under the channel name: the metadata title, or else the channel's desc or name.
     * It is also used as the second half of the share text.
     */
    internal var calculatedTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.hideKeyboard(requireActivity())
        // setStyle must run before the dialog is built in onCreateDialog, which is why it is
        // called here and not later.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
        (activity as HomeActivity).setChannelsPosition(true)
        // Borrows the activity's service. If that is null, every later notificationService?. call
        // in this fragment is skipped without error.
        notificationService = (activity as HomeActivity).notificationService

        setPlayerPosition()
    }

    private fun setPlayerPosition() {
        // The closure runs on GlobalScope, so this coroutine is not cancelled when the fragment is
        // destroyed.
        GlobalScope.launch(block = PlayerFragmentSetPlayerPositionClosure(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        // CATEGORY and PODCAST are left out of this check; allowChannelsClick below handles those
        // types from the channelsType argument instead.
        if (PlayerManager.getChannelType() == ChannelType.COUNTRY
                || PlayerManager.getChannelType() == ChannelType.WORLD
                || PlayerManager.getChannelType() == ChannelType.FAVORITE_CHANNEL
                || PlayerManager.getChannelType() == ChannelType.FAVORITE_PODCAST
                || PlayerManager.getChannelType() == ChannelType.FAVORITE_MUSIC
                || PlayerManager.getChannelType() == ChannelType.MUSIC)
            (requireActivity() as HomeActivity).setPlayerOpen()

        allowChannelsClick()

        // Clears the pending podcast tick so the runnable stops writing to views once the fragment
        // is gone.
        podcastDurationHandler?.removeCallbacksAndMessages(null)
        // A live recordHandler means a recording is running; stopRecord saves its elapsed time and
        // ends it.
        if (recordHandler != null){ stopRecord() }

        // Drops the anonymous duration listener that showPodcastSeekBar installed, since it
        // captures this fragment.
        PlayerManager.podcastDurationInterface = null

        // Uses a safe call because the synthetic view lookup can return null by the time onDestroy
        // runs.
        sleepRelativeLayout?.visibility = View.GONE
    }

    internal fun allowChannelsClick() {
        // channelsType holds an enum constant name as a String. valueOf throws
        // IllegalArgumentException for any other text, while a missing argument skips the whole
        // check.
        val channelsType = this@PlayerFragment.arguments?.get("channelsType") as String?

        if (channelsType != null)
            // Only CATEGORY and PODCAST refresh the ChannelsFragment in channelsContainer; the
            // safe call skips this when no fragment is there.
            when (ChannelType.valueOf(channelsType)) {
                ChannelType.CATEGORY,
                ChannelType.PODCAST -> {
                    (parentFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?)?.updateScreen()
                }
                else -> {}
            }
    }

    internal fun stopRecord() {
        recordHandler?.removeCallbacksAndMessages(null)

        // Only when a recording clock was started: for example, after 65 ticks date is 65 000 ms
        // past startDate, so 65000 is passed. startDate!! relies on updateRecordView always
        // setting both dates together.
        date?.let {
            val duration = date!!.time - startDate!!.time

            RecordManager.getInstance().setDuration(duration)
        }

        // setDuration is called before stopRecord so RecordManager already holds the length when
        // the recording ends.
        RecordManager.getInstance().stopRecord()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here because the dialog and its window only exist after onCreateDialog has run.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    // The back button is ignored while the player dialog is shown
    override fun onCreateDialog(savedInstanceState: Bundle?) = object : Dialog(requireActivity(), theme) {
        override fun onBackPressed() {}
    }.apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Channel id from the arguments, with 0 when absent; a lookup that finds nothing falls
        // back to PlayerManager's current channel.
        val id = requireArguments().getLong("id", 0L)

        // Registered before the first paint, so any status or metadata change that arrives later
        // reaches onUpdate, updateMetadata or onFinishRecord.
        PlayerManager.playerManagerInterface = this
        RecordManager.getInstance().setRecordManagerInterface(this)

        // Paints buttons, loaders and disc spin from PlayerManager's current status.
        showPlayerStatus()
        setTransitionListener()

        // Shows or hides the podcast seek bar from the isPodcast argument and starts its ticker if
        // needed.
        showPodcastSeekBar()

        // The recording clock label and stop marker stay hidden until updateRecordView turns them
        // on.
        duration.visibility = View.INVISIBLE
        stop.visibility = View.INVISIBLE

        // Radio and podcast types draw a Channel; the two music types draw PlayerManager's current
        // Song.
        when (PlayerManager.getChannelType()) {
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST,
            ChannelType.COUNTRY,
            ChannelType.WORLD,
            ChannelType.CATEGORY,
            ChannelType.PODCAST -> {
                // A channel the channelDao cannot load by this id is replaced by PlayerManager's
                // current channel.
                var channel = DB.sharedInsance().daoSession.channelDao.load(id)
                if (channel == null) channel = PlayerManager.getChannel()

                // Padding is set from the channel's desc, or from its name when desc is null,
                // before updatePlayer fills the text.
                initialDescriptionPadding(channel)
                updatePlayer(channel)
                // updatePlayer has just run updateChannelImage, which leaves currentShowUrl as the
                // loaded image URL or empty, so the notification gets the same artwork choice as
                // the screen.
                updateNotification(channel, currentShowUrl)
            }
            ChannelType.MUSIC,
            ChannelType.FAVORITE_MUSIC ->  {
                val song = PlayerManager.getSong()

                // Padding is measured on the text "artist - title", while both labels use the
                // song_title format string.
                setDescriptionPadding(song?.artist + " - " + song?.title)
                channelTitle.text = getString(R.string.song_title, song?.artist, song?.title)
                description.text = getString(R.string.song_title, song?.artist, song?.title)
                updateFavoriteSong(song)
                selectedChannelImage.setImageResource(R.drawable.player_icon_song)
                // Needs a current song; the !! throws if PlayerManager has none for a music type.
                updateNotification(song!!)
            }
            else -> {}
        }

        // Preloads an interstitial so forward and backward can show it once it is loaded.
        loadInterstitial()
        setOnClickListener()

        // Shows the sleep strip at once if a sleep timer is already counting down.
        showPlayerSleepTimeIfNeed()

        // The isAdsRemoved preference gates only the banner here; forward and backward check it
        // again for interstitials.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("isAdsRemoved", false)) {
            loadBanner()
        }
    }

    internal fun showPlayerSleepTimeIfNeed() {
        // Reads both values from the SleepManager singleton. Because && binds tighter than ||, the
        // method returns when either value is non-null and equal to 0.
        val elapsedTime = SleepManager.sharedInstance().elapsedTime
        val fullTime = SleepManager.sharedInstance().fullTime

        if (elapsedTime != null && elapsedTime == 0 || fullTime != null && fullTime == 0) return

        // showWarning runs first, so the collapse and warning transitions are set before the strip
        // is filled in.
        showWarning()

        sleepRelativeLayout.visibility = View.VISIBLE
        cancelSleep.visibility = View.VISIBLE
        // Remaining count is fullTime - elapsedTime + 1. For example, a full time of 30 with 12
        // elapsed shows 19.
        sleepCounter.text = getString(R.string.sleep_counter, fullTime - elapsedTime + 1)
    }

    fun hidePlayerWarning() {
        // Restores the normal open/close transition after the warning layout.
        motionLayout?.setTransition(R.id.transition)
    }

    fun onMinuteChange(minute: Int) {
        // Replaces the counter text with the remaining count handed in by the caller.
        sleepCounter.text = getString(R.string.sleep_counter, minute)
    }

    fun showWarning() {
        // Without a network, the strip shows the network message and hides the cancel button,
        // since there is no timer to cancel.
        if (!Utils.isNetworkAvailable(context)) {
            sleepRelativeLayout.visibility = View.VISIBLE
            cancelSleep.visibility = View.GONE
            sleepCounter.text = getString(R.string.network_connection)
        }

        // Stops the disc spin while the layout switches to the warning transitions.
        playerDisc.clearAnimation()

        // Switches to transition1 and animates to its start state.
        motionLayout.setTransition(R.id.transition1)
        motionLayout.transitionToStart()

        // One-shot callback: once sleepEmptyView becomes visible, the warningTransition is
        // installed and the callback clears itself, so it runs only once per call to showWarning.
        sleepEmptyView.setCallback { visibility: Int ->
            if (visibility == View.VISIBLE) {
                motionLayout.setTransition(R.id.warningTransition)
                sleepEmptyView.setCallback(null)
            }
        }
    }

    fun openPlayer() {
        // Re-shows an already created player for the current item: animates to the open state,
        // reads the channel or song again, then refreshes the list screens, the status and the
        // sleep strip.
        Utils.hideKeyboard(requireActivity())

        motionLayout.transitionToStart()

        showPodcastSeekBar()

        when (PlayerManager.getChannelType()) {
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST,
            ChannelType.COUNTRY,
            ChannelType.WORLD,
            ChannelType.CATEGORY,
            ChannelType.PODCAST -> {
                // Uses the same id argument as onViewCreated, with the same fallback to
                // PlayerManager's channel.
                val channelId = requireArguments().getLong("id", 0L)
                var channel = DB.sharedInsance().daoSession.channelDao.load(channelId)
                if (channel == null) channel = PlayerManager.getChannel()

                // Clears the last show's artwork so updateChannelImage builds the image from this
                // channel.
                currentShowUrl = ""

                updateChannelImage(channel)
                updateNotification(channel, currentShowUrl)
                updateFavoriteChannel(channel)
                updateDescription(channel)
                initialDescriptionPadding(channel)
            }
            ChannelType.MUSIC,
            ChannelType.FAVORITE_MUSIC ->  {
                selectedChannelImage.setImageResource(R.drawable.player_icon_song)

                val song = PlayerManager.getSong()
                setDescriptionPadding(song?.artist + " - " + song?.title)
                // Resets the podcast position label to the time_model placeholder for songs.
                podcastTime.text = getString(R.string.time_model)
                channelTitle.text = getString(R.string.song_title, song?.artist, song?.title)
                description.text = getString(R.string.song_title, song?.artist, song?.title)

                updateNotification(song!!)
                updateFavoriteSong(song)
            }
            else -> {}
        }

        updateChannels()
        showPlayerStatus()
        showPlayerSleepTimeIfNeed()
    }

    fun isPlayerOpen() : Boolean {
        // The player counts as open while oldProgress equals 255, its initial value; closePlayer
        // sets it to 0.
        return oldProgress == 255
    }

    fun closePlayer() {
        // Animates the motion layout to its end (collapsed) state and marks the player as closed.
        motionLayout.transitionToEnd()
        oldProgress = 0
    }

    /**
     * Starts at 255 so a newly created player counts as open.
     */
    internal var oldProgress = 255

    private fun loadBanner() {
        // Builds a smart banner in code, adds it to channelPlayerAdContainer, then requests an ad.
        val adRequest = AdRequest.Builder().build()

        AdView(requireContext()).apply {
            adSize = AdSize.SMART_BANNER
            adUnitId = Constant.BANNER

            channelPlayerAdContainer.addView(this)

            loadAd(adRequest)
        }
    }

    fun removeAds() {
        // Only hides the container; the AdView that loadBanner added stays in the layout.
        channelPlayerAdContainer.visibility = View.GONE
    }

    private fun setTransitionListener() {
        // The closure receives this fragment, so transition events can call back into it.
        motionLayout.setTransitionListener(PlayerFragmentSetTransitionListenerClosure(this))
    }

    internal fun showNetworkWarning() {
        // Sends the warning to whichever screen is present: the ChannelsFragment in
        // channelsContainer first, then the SubcategoriesFragment, and otherwise HomeActivity.
        if (parentFragmentManager.findFragmentById(R.id.channelsContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?)?.showNetworkWarning()
        else if (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?)?.showNetworkWarning()
        else
            (requireActivity() as HomeActivity).showNetworkWarning()
    }

    internal fun showSleepTimeIfNeed() {
        // Uses the same order as showNetworkWarning: channels, then subcategories, then the
        // activity.
        if (parentFragmentManager.findFragmentById(R.id.channelsContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?)?.showSleepTimeIfNeed()
        else if (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?)?.showSleepTimeIfNeed()
        else
            (requireActivity() as HomeActivity).showSleepTimeIfNeed()
    }

    internal fun hideWarning() {
        // Uses the same order again; the activity fallback calls hideMainWarning.
        if (parentFragmentManager.findFragmentById(R.id.channelsContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.channelsContainer) as ChannelsFragment?)?.hideWarning()
        else if (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) != null)
            (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?)?.hideWarning()
        else
            (requireActivity() as HomeActivity).hideMainWarning()
    }

    private fun updateNotification(channel: Channel, currentShowUrl: String?) {
        // The channel and URL are handed to a closure on GlobalScope, so this call returns before
        // that work finishes.
        GlobalScope.launch(block = PlayerFragmentUpdateNotificationClosure(this, channel, currentShowUrl))
    }

    private fun updateNotification(song: Song?) {
        // Decodes the song icon on every call and passes it with the song and PlayerManager's full
        // song list to the notification.
        val songIcon = BitmapFactory.decodeResource(resources, R.drawable.player_icon_song)

        notificationService?.start(song?.title, song?.artist, songIcon, song, PlayerManager.getSongs())
    }

    internal fun showPodcastSeekBar() {
        // Runs once per ticker: a live podcastDurationHandler means the seek bar is already set
        // up.
        if (podcastDurationHandler != null) return

        // The isPodcast argument alone decides whether the seek bar, position label and duration
        // label are shown or hidden.
        if (requireArguments().getBoolean("isPodcast", false)) {
            podcastDurationSeekBar?.visibility = View.VISIBLE
            podcastTime?.visibility = View.VISIBLE
            podcastDuration?.visibility = View.VISIBLE

            setPodcastSeekBar()

            // An anonymous listener, not this fragment's own onDuration. Each duration report
            // refreshes the list screens (only while attached, because updateChannels needs the
            // activity), shows play and sets up the seconds ticker.
            PlayerManager.podcastDurationInterface = object : PlayerManager.PodcastDurationInterface {
                override fun onDuration(duration: Long) {
                    if (isAdded)
                        updateChannels()

                    play?.visibility = View.VISIBLE

                    setPodcastSeconds(duration)
                }
            }

            // While already playing, the duration is known, so the bar is set up now instead of
            // waiting for the callback.
            if (PlayerManager.playerStatus() == PlayerStatus.IN_PLAY) setPodcastSeconds(PlayerManager.podcastDuration)
        } else {
            podcastDurationSeekBar?.visibility = View.GONE
            podcastTime?.visibility = View.GONE
            podcastDuration?.visibility = View.GONE
        }
    }

    private fun setPodcastSeconds(duration: Long) {
        // Seek bar units are whole seconds; for example, 5 400 000 ms gives a max of 5400.
        podcastDurationSeekBar?.max = (duration / 1000).toInt()
        val startDay = Utils.startDay(Date())
        // Uses HH:mm:ss from one hour (3 600 000 ms) upward and mm:ss below that. The label is the
        // duration added to Utils.startDay of today, then formatted.
        if (duration / (1000 * 60 * 60) >= 1) {
            podcastDuration?.text = Utils.dateFormat("HH:mm:ss", Utils.addDuration(startDay, duration))
        } else {
            podcastDuration?.text = Utils.dateFormat("mm:ss", Utils.addDuration(startDay, duration))
        }

        val positionStartDay = Utils.startDay(Date())

        // Bound to the calling thread's looper; the !! requires a looper thread such as main.
        podcastDurationHandler = Handler(Looper.myLooper()!!)
        // Ticks at once and then every 1000 ms, reading PlayerManager.currentDuration as the
        // position. For example, 125 000 ms sets progress to 125 and picks mm:ss.
        podcastDurationHandler?.postDelayed(object : Runnable {
            override fun run() {
                val mPodcastDuration = PlayerManager.currentDuration

                val dateString = if (mPodcastDuration / (1000 * 60 * 60) >= 1) {
                    Utils.dateFormat("HH:mm:ss", Utils.addDuration(positionStartDay, mPodcastDuration))
                } else {
                    Utils.dateFormat("mm:ss", Utils.addDuration(positionStartDay, mPodcastDuration))
                }

                podcastTime?.text = dateString
                podcastDurationSeekBar?.progress = (mPodcastDuration / 1000).toInt()
                podcastDurationHandler?.postDelayed(this, 1000)
            }
        }, 0)
    }

    private fun setPodcastSeekBar() {
        // Seeking is handled by the closure's change listener; onPlay attaches it again.
        podcastDurationSeekBar?.setOnSeekBarChangeListener(PlayerFragmentSetPodcastSeekBarClosure())
    }

    fun cancelNotification() {
        // Removes the notification through the activity's service, if one was found in onCreate.
        notificationService?.cancelNotification()
    }

    private fun initialDescriptionPadding(channel: Channel) {
        // A non-null desc is measured with setDescriptionPadding; otherwise the channel name is
        // measured here with an extra 3 dp margin.
        if (channel.desc != null)
            setDescriptionPadding(channel.desc)
        else {
            val channelName = channel.name
            val textWidth = Utils.getTextWidth(description.paint, channelName)
            val descriptionWidth = description.width

            // For example, with a 600 px field, a 48 px playerBackward and 3 dp = 9 px, the limit
            // is 600 - 96 - 9 = 495. A 520 px name then gets 57 px left and 48 px right padding,
            // and a shorter one gets none.
            if (textWidth > descriptionWidth - playerBackward.measuredWidth * 2 - Utils.convertDpToPixel(context, 3)) {
                description.setPadding(playerBackward.measuredWidth + Utils.convertDpToPixel(context, 3), 0, playerBackward.measuredWidth, 0)
            } else {
                description.setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun setOnClickListener() {
        // Every button sends its clicks to onClick, which dispatches on the view id.
        cancelSleep.setOnClickListener(this)
        playerBackward.setOnClickListener(this)
        favorite.setOnClickListener(this)
        play.setOnClickListener(this)
        pause.setOnClickListener(this)
        backward.setOnClickListener(this)
        forward.setOnClickListener(this)
        record.setOnClickListener(this)
        shareRadio.setOnClickListener(this)
    }

    internal fun rotateDisc() {
        // Returns without animating when the fragment has no context. The linear interpolator
        // keeps the spin speed even through each repeat.
        val rotation = AnimationUtils.loadAnimation(context ?: return, R.anim.rotate)
        rotation?.interpolator = LinearInterpolator()
        playerDisc?.startAnimation(rotation)
    }

    private fun configurePlayerRecyclerView(playerRecyclerView: RecyclerView) {
        // Sets up a horizontal carousel of PlayerManager's channels whose layout manager scales
        // items up to 1.5x, with the adapter's small mode on.
        playerRecyclerView.isNestedScrollingEnabled = false

        val layoutManager = ScrollZoomLayoutManager(context, RecyclerView.HORIZONTAL)
        layoutManager.maxScale = 1.5f

        playerRecyclerView.layoutManager = layoutManager

        val adapter = ChannelsHorizontalAdapter(context, PlayerManager.getChannels())
        adapter.setSmall(true)

        playerRecyclerView.adapter = adapter
    }

    private fun selectChannel(channel: Channel?) {}

    override fun onUpdate() {
        // All work is posted to the UI thread through the activity; with no activity, the update
        // is dropped.
        activity?.runOnUiThread {
            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY,
                ChannelType.CATEGORY,
                ChannelType.WORLD,
                ChannelType.PODCAST,
                ChannelType.FAVORITE_CHANNEL,
                ChannelType.FAVORITE_PODCAST -> {
                    // Repaints the channel and refreshes the notification; the artwork keeps
                    // whatever currentShowUrl holds.
                    updatePlayer(PlayerManager.getChannel())
                    notificationService?.update()
                }
                ChannelType.FAVORITE_MUSIC,
                ChannelType.MUSIC -> {
                    val song = PlayerManager.getSong()

                    // Unlike onViewCreated, the padding text here joins artist and title with a
                    // plain space.
                    setDescriptionPadding(song?.artist + " " + song?.title)
                    selectedChannelImage.setImageResource(R.drawable.player_icon_song)
                    channelTitle.text = getString(R.string.song_title, song?.artist, song?.title)
                    description.text = getString(R.string.song_title, song?.artist, song?.title)
                    updatePlayButton()
                    notificationService?.update()
                }
                else -> {}
            }

            // updateChannels calls requireActivity and requireArguments, so it runs only while the
            // fragment is added.
            if (isAdded)
                updateChannels()
        }
    }

    override fun updateMetadata(imageUrl: String?, title: String?) {
        // Metadata only matters for radio and podcast types; the music types ignore it.
        when (PlayerManager.getChannelType()) {
            ChannelType.COUNTRY,
            ChannelType.CATEGORY,
            ChannelType.WORLD,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST -> {
                // The image URL is stored at once, before the UI post, so updateChannelImage
                // inside the post already sees it.
                currentShowUrl = imageUrl

                activity?.runOnUiThread {
                    val channel = PlayerManager.getChannel()

                    // Title fallback order is the metadata title, then the channel desc, then the
                    // channel name. For example, an empty title and a null desc give the name;
                    // channel!! requires a current channel in that case.
                    calculatedTitle = if (title.isNullOrEmpty()) {
                        if (channel?.desc == null) channel!!.name else channel.desc
                    } else title

                    updateChannels()
                    updatePlayer(channel)
                    notificationService?.update()
                }
            }
            else -> {}
        }
    }

    override fun startPodcast() {
        // Clears the old ticker and nulls the handler so the guard in showPodcastSeekBar lets it
        // set up the new podcast.
        podcastDurationHandler?.removeCallbacksAndMessages(null)
        podcastDurationHandler = null

        showPodcastSeekBar()
    }

    override fun onPlay() {
        // Refreshes the notification and attaches the seek bar listener again on every play event.
        notificationService?.update()
        setPodcastSeekBar()
    }

    private fun updateFavoriteChannel(channel: Channel?) {
        // isFavorite is a nullable number: null or 0 (or a null channel) show the outline icons,
        // and any other value shows the filled ones.
        if (channel?.isFavorite == null || channel.isFavorite == 0) {
            favorite?.setImageResource(R.drawable.player_favorite_icon_pink_outline)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_outline_white))
        } else {
            favorite?.setImageResource(R.drawable.player_favorite_icon_pink)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_white))
        }
    }

    private fun updateFavoriteSong(song: Song?) {
        // Songs store isFavorite as a Boolean; the !! requires a song.
        if (song!!.isFavorite) {
            favorite?.setImageResource(R.drawable.player_favorite_icon_pink)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_white))
        } else {
            favorite?.setImageResource(R.drawable.player_favorite_icon_pink_outline)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_outline_white))
        }
    }

    private fun updatePlayer(channel: Channel?) {
        // updateChannelImage runs last, so it reads the currentShowUrl left by metadata or by the
        // caller.
        updateFavoriteChannel(channel)
        updatePlayButton()
        updateDescription(channel)
        updateChannelImage(channel)
    }

    private fun updateDescription(channel: Channel?) {
        // The local copy shadows the field, so the fallback chosen here never overwrites
        // calculatedTitle.
        var calculatedTitle: String? = calculatedTitle

        // An empty or single-space title falls back to desc, unless desc is null, empty or a
        // space, in which case the name is used.
        if (calculatedTitle.isNullOrEmpty() || calculatedTitle == " ")
            calculatedTitle = if (channel?.desc == null || channel.desc.isEmpty() || channel.desc == " ") channel?.name else channel.desc

        setDescriptionPadding(calculatedTitle)

        description?.text = calculatedTitle
        // Selecting the TextView is what lets a marquee-style label scroll.
        description?.isSelected = true

        channelTitle?.text = if (channel?.name == null) null else channel.name
    }

    private fun setDescriptionPadding(channelDescription: String?) {
        // Null text leaves the current padding unchanged.
        if (channelDescription == null) return

        val descriptionTextWidth = Utils.getTextWidth(description.paint, channelDescription)
        val descriptionWidth = description.width

        // The limit here is the width minus two playerBackward widths, with no 3 dp term. For
        // example, 600 px minus 96 px gives 504 px before padding is applied.
        if (descriptionTextWidth > descriptionWidth - playerBackward.measuredWidth * 2) {
            description.setPadding(playerBackward.measuredWidth + Utils.convertDpToPixel(context, 3), 0, playerBackward.measuredWidth, 0)
        } else {
            description.setPadding(0, 0, 0, 0)
        }
    }

    private fun updateChannelImage(channel: Channel?) {
        // Does nothing until the image view exists.
        if (selectedChannelImage != null) {
            var finalImageUrl: String?

            if (!currentShowUrl.isNullOrEmpty()) {
                finalImageUrl = currentShowUrl

                loadChannelImage(finalImageUrl!!)
            } else {
                // Adds the media server's image path in front of imagename unless playerNumber is
                // exactly 0, in which case imagename is used as it stands.
                finalImageUrl = if (channel?.playerNumber == null || channel.playerNumber != 0) "https://media.radio-app.example/images/" + channel?.imagename else channel.imagename

                // Only a value containing "http" is loaded; anything else shows the default radio
                // icon and clears currentShowUrl.
                if (finalImageUrl != null && finalImageUrl.contains("http")) {
                    loadChannelImage(finalImageUrl)

                    // Kept so later repaints and notification updates reuse the same URL.
                    currentShowUrl = finalImageUrl
                } else {
                    currentShowUrl = ""

                    selectedChannelImage.setImageResource(R.drawable.player_radio_icon)
                }
            }
        }
    }

    private fun loadChannelImage(finalImageUrl: String) {
        // Loads through Picasso with a circular crop. On error the safe call shows the radio icon
        // only if the view still exists.
        Picasso.get().load(finalImageUrl).transform(CircleTransform()).into(selectedChannelImage, object : Callback {
            override fun onError(e: Exception) {
                selectedChannelImage?.setImageResource(R.drawable.player_radio_icon)
            }

            override fun onSuccess() {}
        })
    }

    private fun updatePlayButton() {
        // Here the view with id play is the one shown while IN_PLAY, and pause is shown while
        // IN_STOP; loading and error hide both behind the loaders.
        when (PlayerManager.playerStatus()) {
            PlayerStatus.IN_PROGRESS,
            PlayerStatus.IN_ERROR -> {
                playerDisc?.clearAnimation()

                play?.visibility = View.GONE
                pause?.visibility = View.GONE

                loader?.setGifImageResource(R.drawable.loader_gif_pink)
                bottomLoader.setGifImageResource(R.drawable.loader_gif_no_background)
                loader?.visibility = View.VISIBLE
                bottomLoader?.visibility = View.VISIBLE
            }
            PlayerStatus.IN_PLAY -> {
                loader?.visibility = View.INVISIBLE
                bottomLoader?.visibility = View.INVISIBLE

                // The immediate rotateDisc below starts the spin; this post repeats the spin and
                // the visibility changes 100 ms later on the current looper.
                Handler(Looper.myLooper()!!).postDelayed(Runnable {
                    rotateDisc()

                    loader?.visibility = View.INVISIBLE
                    bottomLoader?.visibility = View.INVISIBLE

                    pause?.visibility = View.GONE
                    play?.visibility = View.VISIBLE
                }, 100)

                rotateDisc()
            }
            PlayerStatus.IN_STOP -> {
                playerDisc?.clearAnimation()

                loader?.visibility = View.INVISIBLE
                bottomLoader?.visibility = View.INVISIBLE

                play?.visibility = View.GONE
                pause?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    private fun showPlayerStatus() {
        // Same mapping as updatePlayButton, but IN_PROGRESS hides the buttons as INVISIBLE, which
        // keeps their space, and IN_STOP also talks to PlayerManager.
        when (PlayerManager.playerStatus()) {
            PlayerStatus.IN_PROGRESS -> {
                play.visibility = View.INVISIBLE
                pause.visibility = View.INVISIBLE
                loader.visibility = View.VISIBLE
                bottomLoader?.visibility = View.VISIBLE

                loader.setGifImageResource(R.drawable.loader_gif_pink)
                bottomLoader.setGifImageResource(R.drawable.loader_gif_no_background)
            }
            PlayerStatus.IN_PLAY -> {
                loader.visibility = View.INVISIBLE
                bottomLoader?.visibility = View.INVISIBLE

                play.visibility = View.VISIBLE
                pause.visibility = View.GONE

                rotateDisc()
            }
            PlayerStatus.IN_STOP -> {
                loader.visibility = View.INVISIBLE
                bottomLoader?.visibility = View.INVISIBLE

                play.visibility = View.GONE
                pause.visibility = View.VISIBLE

                // a tap on the station reopens the player to play it; a view being built keeps the pause
                if (isResumed) PlayerManager.pausePlay()

                playerDisc.clearAnimation()
            }
            PlayerStatus.IN_ERROR -> {
                play.visibility = View.GONE
                pause.visibility = View.GONE
                loader.visibility = View.VISIBLE
                bottomLoader?.visibility = View.VISIBLE

                loader.setGifImageResource(R.drawable.loader_gif_pink)
                bottomLoader.setGifImageResource(R.drawable.loader_gif_no_background)

                playerDisc.clearAnimation()
            }
            else -> {}
        }
    }

    fun stopPlayer() {
        // Gives the UI its stopped look and refreshes the notification without calling
        // PlayerManager itself.
        notificationService?.update()

        playerDisc?.clearAnimation()

        play?.visibility = View.GONE
        pause?.visibility = View.VISIBLE

        loader?.visibility = View.INVISIBLE
        bottomLoader?.visibility = View.INVISIBLE
    }

    override fun onDuration(duration: Long) {}

    override fun onFinishRecord() {
        // RecordManager's end-of-record callback opens the save dialog on the parent fragment
        // manager under the tag RecordTitle.
        val fragmentManager = parentFragmentManager

        val dialog = RecordSaveDialogFragment()
        dialog.show(fragmentManager, "RecordTitle")
    }

    /**
     * Triggered by NotificationService's change broadcast, which is only registered between
     * onResume and onPause. It clears show artwork first, so updatePlayer falls back to the
     * channel image.
     */
    private val notificationChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            currentShowUrl = ""

            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY,
                ChannelType.CATEGORY,
                ChannelType.WORLD,
                ChannelType.PODCAST,
                ChannelType.FAVORITE_CHANNEL,
                ChannelType.FAVORITE_PODCAST ->  updatePlayer(PlayerManager.getChannel())
                ChannelType.FAVORITE_MUSIC,
                ChannelType.MUSIC -> {
                    val song = PlayerManager.getSong()
                    setDescriptionPadding(song?.artist + " " + song?.title)
                    channelTitle.text = getString(R.string.song_title, song?.artist, song?.title)
                    description.text = getString(R.string.song_title, song?.artist, song?.title)
                    selectedChannelImage.setImageResource(R.drawable.player_icon_song)
                    updatePlayButton()
                }
                else -> {}
            }

            updateChannels()
        }
    }

    override fun onResume() {
        super.onResume()

        // Paired with onPause, so broadcasts reach this fragment only while it is resumed.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                notificationChangeReceiver, IntentFilter(NotificationService.NOTIFICAITON_CHANGE)
        )
    }

    override fun onPause() {
        super.onPause()

        // Unregisters the same receiver instance that onResume registered.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
                notificationChangeReceiver
        )
    }

    private fun loadInterstitial() {
        // Builds a new ad object on each call, so after a close the next ad is a new instance.
        interstitialAd = InterstitialAd(activity)

        interstitialAd?.adUnitId = Constant.INTERSTITIAL

        val extras = Bundle()
        // Limits the ad content rating to G through AdMob's network extras bundle.
        extras.putString("max_ad_content_rating", "G")

        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()

        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isLoadedInterstitial = true
            }

            // On close, both flags reset and pausePlay (used as a play/pause toggle throughout
            // this file) undoes the pause from showInterstitial. The close time is then saved and
            // the next ad requested.
            override fun onAdClosed() {
                isLoadedInterstitial = false
                isShowInterstitial = false

                PlayerManager.pausePlay()

                Utils.saveInterstitialTime(context)

                loadInterstitial()
            }
        }

        interstitialAd?.loadAd(adRequest)
    }

    private fun showInterstitial() {
        // Playback is toggled off while loading or playing, so the ad is not shown over live
        // audio.
        when (PlayerManager.playerStatus()) {
            PlayerStatus.IN_PROGRESS,
            PlayerStatus.IN_PLAY -> PlayerManager.pausePlay()
            else -> {}
        }

        interstitialAd?.show()
    }

    private fun forwardSongs(selectedSong: Song) {
        val songs = PlayerManager.getSongs()

        val currentSongIndex = songs?.indexOf(selectedSong)
        // The next index wraps: with 5 songs, index 4 goes to 0 and index 2 goes to 3. A song
        // missing from the list gives -1, which is not the last index, so it becomes 0.
        val selectedSongIndex = if (currentSongIndex != songs?.size?.minus(1)) currentSongIndex?.plus(1) else 0

        val song = songs!![selectedSongIndex!!]

        // When stopped, the song is only prepared and stays paused; otherwise it is prepared and
        // started.
        if (PlayerManager.playerStatus() == PlayerStatus.IN_STOP) {
            PlayerManager.prepare(song, requireContext())
        } else {
            PlayerManager.prepare(song, requireContext())
            PlayerManager.start()
        }

        // The notification, labels, favorite icon and button all follow the newly chosen song.
        updateNotification(song)

        setDescriptionPadding(song.artist + " " + song.title)
        channelTitle.text = getString(R.string.song_title, song.artist, song.title)
        description.text = getString(R.string.song_title, song.artist, song.title)
        updateFavoriteSong(song)
        updatePlayButton()

        updateChannels()
    }

    private fun forwardChannels(selectedChannel: Channel?) {
        // An active recording is toggled through changeRecordState, and the record view updated,
        // before the stream changes.
        if (recordHandler != null) {
            RecordManager.getInstance().changeRecordState(context)
            updateRecordView()
        }

        val currentChannelIndex = PlayerManager.getChannels()?.indexOf(selectedChannel)
        // Same wrap rule as forwardSongs: the last channel goes to index 0.
        val selectedChannelIndex = if (currentChannelIndex != PlayerManager.getChannels()!!.size - 1) currentChannelIndex?.plus(1) else 0

        val channel = PlayerManager.getChannels()!![selectedChannelIndex!!]

        if (PlayerManager.playerStatus() == PlayerStatus.IN_STOP) {
            PlayerManager.prepare(channel, requireContext())
        } else {
            PlayerManager.prepare(channel, requireContext())
            PlayerManager.start()
        }

        // Clears show artwork so the new channel's own image is shown and sent to the
        // notification.
        currentShowUrl = ""
        updateNotification(channel, currentShowUrl)
        updateChannels()
        updatePlayer(channel)
    }

    private fun backwardSongs(selectedSong: Song) {
        val songs = PlayerManager.getSongs()

        val currentSongIndex = songs?.indexOf(selectedSong)
        // The previous index wraps the other way: with 5 songs, index 0 goes to 4 and index 3 goes
        // to 2.
        val selectedSongIndex = if (currentSongIndex == 0) songs?.size?.minus(1) else currentSongIndex?.minus(1)

        val song = songs!![selectedSongIndex!!]

        if (PlayerManager.playerStatus() == PlayerStatus.IN_STOP) {
            PlayerManager.prepare(song, requireContext())
        } else {
            PlayerManager.prepare(song, requireContext())
            PlayerManager.start()
        }

        updateNotification(song)
        updateFavoriteSong(song)

        setDescriptionPadding(song.artist + " " + song.title)
        channelTitle.text = getString(R.string.song_title, song.artist, song.title)
        description.text = getString(R.string.song_title, song.artist, song.title)
        updatePlayButton()

        updateChannels()
    }

    /**
     * Mirrors forwardChannels: it stops recording, steps back with wrap from 0 to the last
     * channel, keeps the stopped or playing state, then repaints.
     */
    private fun backwardChannels(selectedChannel: Channel) {
        if (recordHandler != null) {
            RecordManager.getInstance().changeRecordState(context)
            updateRecordView()
        }

        val currentChannelIndex = PlayerManager.getChannels()?.indexOf(selectedChannel)
        // For example, with 8 channels, index 0 becomes 7 and index 5 becomes 4.
        val selectedChannelIndex = if (currentChannelIndex == 0) PlayerManager.getChannels()?.size!! - 1 else currentChannelIndex?.minus(1)

        val channel = PlayerManager.getChannels()!![selectedChannelIndex!!]

        if (PlayerManager.playerStatus() == PlayerStatus.IN_STOP) {
            PlayerManager.prepare(channel, requireContext())
        } else {
            PlayerManager.prepare(channel, requireContext())
            PlayerManager.start()
        }

        currentShowUrl = ""
        updateNotification(channel, currentShowUrl)
        updateChannels()
        updatePlayer(channel)
    }

    private fun play() {
        // Any running recording is toggled off first, whatever the status.
        if (recordHandler != null) {
            RecordManager.getInstance().changeRecordState(context)
            updateRecordView()
        }

        // Taps on the view with id play, which is visible while IN_PLAY. In IN_STOP it starts
        // playback, in IN_PLAY it pauses and stops the recording, and while loading or in error it
        // only shows the loaders.
        when (PlayerManager.playerStatus()) {
            PlayerStatus.IN_STOP -> {
                loader.visibility = View.INVISIBLE
                bottomLoader.visibility = View.INVISIBLE

                PlayerManager.pausePlay()

                play.visibility = View.VISIBLE
                pause.visibility = View.GONE

                rotateDisc()
            }
            PlayerStatus.IN_PLAY -> {
                loader.visibility = View.INVISIBLE
                bottomLoader.visibility = View.INVISIBLE

                PlayerManager.pausePlay()
                RecordManager.getInstance().stopRecord()
                playerDisc.clearAnimation()

                play.visibility = View.GONE
                pause.visibility = View.VISIBLE
            }
            PlayerStatus.IN_PROGRESS,
            PlayerStatus.IN_ERROR -> {
                loader.visibility = View.VISIBLE
                bottomLoader.visibility = View.VISIBLE

                loader.setGifImageResource(R.drawable.loader_gif_pink)
                bottomLoader.setGifImageResource(R.drawable.loader_gif_no_background)
            }
            else -> {}
        }

        updateChannels()
        notificationService?.update()
    }

    private fun pause() {
        if (recordHandler != null) {
            RecordManager.getInstance().changeRecordState(context)
            updateRecordView()
        }

        // Taps on the view with id pause, which is visible while IN_STOP. In IN_PLAY it pauses and
        // shows play, and in IN_STOP it resumes and hides both buttons.
        when (PlayerManager.playerStatus()) {
            PlayerStatus.IN_PLAY -> {
                loader.visibility = View.INVISIBLE
                bottomLoader.visibility = View.INVISIBLE

                PlayerManager.pausePlay()
                RecordManager.getInstance().stopRecord()
                playerDisc.clearAnimation()

                play.visibility = View.VISIBLE
                pause.visibility = View.GONE
            }
            PlayerStatus.IN_STOP -> {
                loader.visibility = View.INVISIBLE
                bottomLoader.visibility = View.INVISIBLE

                pause.visibility = View.GONE

                // For a podcast whose ExoPlayer reached STATE_ENDED, the position is set back to 0
                // instead of toggling playback.
                if (requireArguments().getBoolean("isPodcast", false)) {
                    if (PlayerManager.exoPlayer != null
                            && PlayerManager.exoPlayer!!.playbackState == Player.STATE_ENDED
                    ) {
                        PlayerManager.setSecond(0)
                        play.visibility = View.GONE
                    } else {
                        PlayerManager.pausePlay()
                        play.visibility = View.GONE
                    }
                } else {
                    PlayerManager.pausePlay()
                    play.visibility = View.GONE
                }

                // The disc spins as soon as a resume is requested, before PlayerManager reports
                // IN_PLAY.
                rotateDisc()
            }
            PlayerStatus.IN_PROGRESS,
            PlayerStatus.IN_ERROR -> {
                loader.visibility = View.VISIBLE
                bottomLoader.visibility = View.VISIBLE

                loader.setGifImageResource(R.drawable.loader_gif_pink)
                bottomLoader.setGifImageResource(R.drawable.loader_gif_no_background)
            }
            else -> {}
        }

        updateChannels()
        notificationService?.update()
    }

    private fun forward(selectedChannel: Channel?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Lists of one item or none return early; the !! requires PlayerManager to hold the list
        // for that type.
        when (PlayerManager.getChannelType()) {
            ChannelType.COUNTRY,
            ChannelType.CATEGORY,
            ChannelType.WORLD,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST -> if (PlayerManager.getChannels()!!.size <= 1) return
            ChannelType.FAVORITE_MUSIC,
            ChannelType.MUSIC -> if (PlayerManager.getSongs()!!.size <= 1) return
            else -> {}
        }

        // Stops the podcast position ticker before the item changes.
        podcastDurationHandler?.removeCallbacksAndMessages(null)

        if (!preferences.getBoolean("isAdsRemoved", false)){
            // When Utils.isNeedToShowAd reports an ad is due and one is loaded and not already
            // shown, the ad replaces this step. Because the next check is then false, the user
            // taps again after closing it.
            if (Utils.isNeedToShowAd(activity) && this.isLoadedInterstitial && !this.isShowInterstitial) {
                showInterstitial()
                isShowInterstitial = true
            }

            // The step runs only when no ad is due or none is loaded. With isShowInterstitial
            // already true, a due and loaded ad blocks both branches.
            if (!Utils.isNeedToShowAd(activity) || !this.isLoadedInterstitial) {
                when (PlayerManager.getChannelType()) {
                    ChannelType.COUNTRY,
                    ChannelType.CATEGORY,
                    ChannelType.WORLD,
                    ChannelType.PODCAST,
                    ChannelType.FAVORITE_CHANNEL,
                    ChannelType.FAVORITE_PODCAST -> forwardChannels(selectedChannel)
                    ChannelType.FAVORITE_MUSIC,
                    ChannelType.MUSIC -> forwardSongs(PlayerManager.getSong()!!)
                    else -> {}
                }

                // Requests a new ad when the last one never loaded.
                if (!isLoadedInterstitial) {
                    loadInterstitial()
                }
            }
        } else {
            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY,
                ChannelType.CATEGORY,
                ChannelType.WORLD,
                ChannelType.PODCAST,
                ChannelType.FAVORITE_CHANNEL,
                ChannelType.FAVORITE_PODCAST -> forwardChannels(selectedChannel)
                ChannelType.FAVORITE_MUSIC,
                ChannelType.MUSIC -> forwardSongs(PlayerManager.getSong()!!)
                else -> {}
            }
        }
    }

    override fun onClick(v: View) {
        // The current channel is read before any action, so backward steps from the item that was
        // current when tapped.
        val selectedChannel = PlayerManager.getChannel()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Each id is tested on its own, and at most one matches a given view.
        if (v.id == R.id.play) {
            play()
        }

        if (v.id == R.id.pause) {
            pause()
        }

        if (v.id == R.id.forward) {
            forward(selectedChannel)
        }

        // Uses the same early return and ad gate as forward, but calls the backward helpers. A
        // return here leaves onClick entirely.
        if (v.id == R.id.backward) {
            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY,
                ChannelType.CATEGORY,
                ChannelType.WORLD,
                ChannelType.PODCAST,
                ChannelType.FAVORITE_CHANNEL,
                ChannelType.FAVORITE_PODCAST -> if (PlayerManager.getChannels()!!.size <= 1) return
                ChannelType.FAVORITE_MUSIC,
                ChannelType.MUSIC -> if (PlayerManager.getSongs()!!.size <= 1) return
                else -> {}
            }

            podcastDurationHandler?.removeCallbacksAndMessages(null)

            if (!preferences.getBoolean("isAdsRemoved", false)){
                if (Utils.isNeedToShowAd(activity) && this.isLoadedInterstitial && !this.isShowInterstitial) {
                    showInterstitial()
                    isShowInterstitial = true
                }

                if (!Utils.isNeedToShowAd(activity) || !this.isLoadedInterstitial) {
                    when (PlayerManager.getChannelType()) {
                        ChannelType.COUNTRY,
                        ChannelType.CATEGORY,
                        ChannelType.WORLD,
                        ChannelType.PODCAST,
                        ChannelType.FAVORITE_CHANNEL,
                        ChannelType.FAVORITE_PODCAST -> backwardChannels(selectedChannel!!)
                        ChannelType.FAVORITE_MUSIC,
                        ChannelType.MUSIC -> backwardSongs(PlayerManager.getSong()!!)
                        else -> {}
                    }

                    if (!isLoadedInterstitial) {
                        loadInterstitial()
                    }
                }
            } else {
                when (PlayerManager.getChannelType()) {
                    ChannelType.COUNTRY,
                    ChannelType.CATEGORY,
                    ChannelType.WORLD,
                    ChannelType.PODCAST,
                    ChannelType.FAVORITE_CHANNEL,
                    ChannelType.FAVORITE_PODCAST -> backwardChannels(selectedChannel!!)
                    ChannelType.FAVORITE_MUSIC,
                    ChannelType.MUSIC -> backwardSongs(PlayerManager.getSong()!!)
                    else -> {}
                }
            }
        }

        if (v.id == R.id.record) {
            // Recording requires WRITE_EXTERNAL_STORAGE and toggles only while IN_PLAY; an
            // IOException or InterruptedException from the toggle is printed and otherwise
            // ignored.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (PlayerManager.playerStatus() == PlayerStatus.IN_PLAY) {
                    try {
                        RecordManager.getInstance().changeRecordState(context)
                        updateRecordView()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Without the permission, a transparent explainer dialog appears first, and its OK
                // button decides how to ask.
                val dialog = Dialog(requireContext(), android.R.style.Theme_Dialog)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.permission_warning_layout)
                dialog.setCanceledOnTouchOutside(false)

                val okButton = dialog.findViewById<TextView>(R.id.ok)

                // Read when the dialog is built, so the value stays fixed for this dialog even
                // after the OK handler changes the preference.
                val isFirstPermission = preferences.getBoolean("isFirstPermission", true)
                okButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()

                        // The first time, the permission is requested directly and the flag
                        // cleared. Later it is asked again only while the system still allows a
                        // rationale, and otherwise the app's settings page opens, since a
                        // permanent denial shows no system dialog.
                        if (isFirstPermission) {
                            // Request code 1 is the one onRequestPermissionsResult checks.
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                            preferences.edit().putBoolean("isFirstPermission", false).apply()
                        } else {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                            } else {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.fromParts("package", requireContext().packageName, null)
                                startActivityForResult(intent, 0)
                            }
                        }
                    }
                })
                dialog.show()
            }
        }

        if (v.id == R.id.favorite) {
            // The view model is scoped to the activity, so other screens observing
            // FavoritesViewModel see the change.
            val favoritesViewModel = ViewModelProviders.of(requireActivity()).get(FavoritesViewModel::class.java)

            when (PlayerManager.getChannelType()) {
                ChannelType.COUNTRY,
                ChannelType.CATEGORY,
                ChannelType.WORLD,
                ChannelType.PODCAST,
                ChannelType.FAVORITE_CHANNEL,
                ChannelType.FAVORITE_PODCAST -> setChannelFavorite(selectedChannel, favoritesViewModel)
                ChannelType.FAVORITE_MUSIC,
                ChannelType.MUSIC -> setSongFavorite(favoritesViewModel)
                else -> {}
            }

            // The pop animation runs on every favorite tap, whatever the type.
            animate(v)
        }

        if (v.id == R.id.shareRadio) {
            openActionSheet()
        }

        if (v.id == R.id.playerBackward) {
            // Collapses only when the motion layout sits at progress 0, its fully open state.
            if (motionLayout.progress == 0f) {
                motionLayout.transitionToEnd()
            }
        }

        if (v.id == R.id.cancelSleep) {
            // Ends the sleep timer and clears the spin, then collapses through transition1.
            SleepManager.sharedInstance().finish(true)

            playerDisc.clearAnimation()

            motionLayout.setTransition(R.id.transition1)
            motionLayout.transitionToEnd()

            // 500 ms later the main transition is restored and the player reopened, with the spin
            // resumed only if still playing.
            Handler(Looper.myLooper()!!).postDelayed({
                motionLayout?.setTransition(R.id.transition)
                motionLayout?.transitionToStart()

                if (PlayerManager.playerStatus() == PlayerStatus.IN_PLAY)
                    rotateDisc()
            }, 500)
        }
    }

    private fun setSongFavorite(favoritesViewModel: FavoritesViewModel) {
        // Flips the song's flag, stores it with insertOrReplace, publishes the new value to the
        // view model and swaps the icons; the !! requires a current song.
        val song = PlayerManager.getSong()

        if (song!!.isFavorite) {
            song.isFavorite = false

            DB.sharedInsance().daoSession.songDao.insertOrReplace(song)

            favoritesViewModel.setFavorite(false)

            favorite.setImageResource(R.drawable.player_favorite_icon_pink_outline)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_outline_white))
        } else {
            song.isFavorite = true

            DB.sharedInsance().daoSession.songDao.insertOrReplace(song)

            favoritesViewModel.setFavorite(true)

            favorite.setImageResource(R.drawable.player_favorite_icon_pink)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_white))
        }
    }

    private fun setChannelFavorite(selectedChannel: Channel?, favoritesViewModel: FavoritesViewModel) {
        // Under the PODCAST type, the channel is marked isPodcast before it is stored.
        if (PlayerManager.getChannelType() == ChannelType.PODCAST && selectedChannel != null)
            selectedChannel.isPodcast = true

        // Null or 0 becomes 1 (favorite), and any other value becomes 0. For a null channel,
        // selectedChannel?. skips the assignment, and null is passed to insertOrReplace.
        if (selectedChannel?.isFavorite == null || selectedChannel.isFavorite == 0) {
            selectedChannel?.isFavorite = 1
            DB.sharedInsance().daoSession.channelDao.insertOrReplace(selectedChannel)

            favoritesViewModel.setFavorite(true)

            favorite.setImageResource(R.drawable.player_favorite_icon_pink)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_white))
        } else {
            selectedChannel.isFavorite = 0
            DB.sharedInsance().daoSession.channelDao.insertOrReplace(selectedChannel)

            favoritesViewModel.setFavorite(false)

            favorite.setImageResource(R.drawable.player_favorite_icon_pink_outline)
            favorite?.setAltDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.player_favorite_icon_outline_white))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the actual permission state again instead of reading grantResults, then starts
        // recording only if playing.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            if (PlayerManager.playerStatus() === PlayerStatus.IN_PLAY)
                try {
                    RecordManager.getInstance().changeRecordState(context)
                    updateRecordView()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
    }

    private fun updateChannels() {
        // Each branch calls the UpdateViewModel setter that matches the current type with 0, so
        // the screen for that type repaints; requireActivity throws if the fragment is detached.
        val update = ViewModelProviders.of(requireActivity()).get(UpdateViewModel::class.java)

        when (PlayerManager.getChannelType()) {
            ChannelType.COUNTRY -> update.setUpdateCountryChannels(0)
            ChannelType.CATEGORY -> {
                update.setChannelUpdate(0)
                update.setCategoryUpdate(0)
            }
            ChannelType.WORLD -> update.setUpdateWorldChannels(0)
            ChannelType.PODCAST -> {
                // For podcasts, the channel screen and the SubcategoriesFragment are refreshed,
                // then the podcastId argument (default 0) is published.
                update.setChannelUpdate(0)

                (parentFragmentManager.findFragmentById(R.id.subcategoriesContainer) as SubcategoriesFragment?)?.onUpdate()

                update.setUpdatePodcasts(requireArguments().getLong("podcastId", 0L))
            }
            // Music reaches MusicFragment directly through the activity's pager adapter at
            // position 3; the cast throws if that item is another fragment type.
            ChannelType.MUSIC -> {
                ((requireActivity() as HomeActivity).myPagerAdapter?.getItem(3) as MusicFragment).updateMusic()
            }
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST,
            ChannelType.FAVORITE_MUSIC -> update.setUpdateFavorites(0)
            else -> {}
        }
    }

    private fun openActionSheet() {
        // Button order here sets the indexes onButtonClicked receives: Twitter is 0 and Facebook
        // is 1.
        val actionSheet = ActionSheet.Builder()
                .setOtherBtn(arrayOf(getString(R.string.twitter), getString(R.string.facebook)),
                        intArrayOf(
                                ContextCompat.getColor(requireContext(), R.color.blue),
                                ContextCompat.getColor(requireContext(), R.color.blue),
                                ContextCompat.getColor(requireContext(), R.color.blue)
                        ))
                .setCancelBtn(getString(R.string.cancel), ContextCompat.getColor(requireContext(), R.color.rose))
                .setCancelableOnTouchOutside(true)
                .setActionSheetListener(this)
                .build()

        actionSheet.show(activity?.supportFragmentManager)
    }

    private fun updateRecordView() {
        // Called right after a recording toggle, so recordState is already the new state.
        if (RecordManager.getInstance().recordState) {
            duration.visibility = View.VISIBLE
            stop.visibility = View.VISIBLE

            record.setImageResource(R.drawable.player_record_stop_icon)

            // Both dates start from the same value, so the elapsed time begins at zero.
            date = Utils.startDay(Date())
            startDate = Utils.startDay(Date())

            record.clearAnimation()

            val recordingAnimation = AnimationUtils.loadAnimation(context, R.anim.record)
            record.startAnimation(recordingAnimation)

            // Ticks on the main looper at once and then every second, adding one second to date.
            // The runnable stops posting by itself once recordState turns false.
            recordHandler = Handler(Looper.getMainLooper())
            recordHandler?.postDelayed(object : Runnable {
                override fun run() {
                    if (RecordManager.getInstance().recordState) {
                        date = Utils.addSecond(date)
                        // Uses HH:mm:ss from one hour elapsed upward; for example, after 3600
                        // ticks the difference is 3 600 000 ms, which gives 1.
                        val dateString = if ((date!!.time - startDate!!.time) / (1000 * 60 * 60) >= 1) {
                            Utils.dateFormat("HH:mm:ss", date)
                        } else {
                            Utils.dateFormat("mm:ss", date)
                        }

                        duration.text = dateString
                        recordHandler?.postDelayed(this, 1000)
                    }
                }
            }, 0)
        } else {
            // When recording has ended, the elapsed milliseconds are handed to RecordManager
            // before the clock handler is dropped.
            if (date != null) {
                val duration = date!!.time - startDate!!.time

                RecordManager.getInstance().setDuration(duration)
            }

            // Nulling the handler is what the other methods check to see that no recording is
            // running.
            recordHandler = null

            record.setImageResource(R.drawable.player_record_icon_pink)
            record.clearAnimation()

            duration.visibility = View.INVISIBLE
            stop.visibility = View.INVISIBLE
            duration.text = getString(R.string.time_model)
        }
    }

    private fun animate(view: View) {
        // Shrinks the view to 0.8 on both axes over 200 ms and reverses once, so the whole pop
        // takes 400 ms and ends at the original size.
        val firstScale = ObjectAnimator.ofFloat(view, "scaleX", 0.8f)
        val secondScale = ObjectAnimator.ofFloat(view, "scaleY", 0.8f)
        firstScale.duration = 200
        secondScale.duration = 200
        firstScale.repeatMode = ObjectAnimator.REVERSE
        secondScale.repeatMode = ObjectAnimator.REVERSE
        firstScale.repeatCount = 1
        secondScale.repeatCount = 1
        val scaleDown = AnimatorSet()
        scaleDown.playTogether(firstScale, secondScale)
        scaleDown.start()
    }

    override fun onButtonClicked(actionSheet: ActionSheet?, index: Int) {
        // Share text is "artist title" for the music types, and otherwise the channel name
        // followed by calculatedTitle.
        val toSend = if (PlayerManager.getChannelType() == ChannelType.MUSIC || PlayerManager.getChannelType() == ChannelType.FAVORITE_MUSIC) PlayerManager.getSong()?.artist + " " + PlayerManager.getSong()?.title else PlayerManager.getChannel()?.name + " " + calculatedTitle
        val appLink = "http://play.google.com/store/apps/details?id=" + requireActivity().packageName

        when (index) {
            0 -> {
                // Builds a tweet-intent URL with the text and store link encoded, and opens it
                // with ACTION_VIEW.
                val uri = Uri.parse("https://twitter.com/intent/tweet?text=${Uri.encode(toSend)}&url=${Uri.encode(appLink)}")

                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            // Facebook sharing runs only when ShareDialog can show link content; it quotes the
            // text and uses the channel image from the media server path.
            1 -> if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                val linkContent = ShareLinkContent.Builder()
                        .setImageUrl(Uri.parse("https://media.radio-app.example/images/" + PlayerManager.getChannel()?.imagename))
                        .setContentUrl(Uri.parse(appLink))
                        .setQuote(toSend)
                        .build()

                ShareDialog(activity).show(linkContent)
            }
        }
    }

    /**
     * Dismissing the sheet needs no handling here.
     */
    override fun onDismiss(actionSheet: ActionSheet?, isByBtn: Boolean) {}
}
