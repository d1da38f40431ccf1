/*
 * Shows and refreshes a foreground media notification for radio playback and handles its button
 * presses. The constructor prepares four broadcast PendingIntents aimed at this package.
 * startNotification stores the Service and calls createNotification, which builds the notification
 * from the stored metadata and the current player status, puts the service in the foreground, and
 * registers this object to receive the action strings. onReceive drives PlayerManager and the
 * registered interface, then rebuilds the notification. setMetadata must come before
 * startNotification, since createNotification returns early while metadata is null.
 */
package com.app.radio.sharing.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat

import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.services.NotificationBroadcastReceiver
import com.app.radio.utils.Utils

/**
 * Serves as its own BroadcastReceiver, registered on mContext for exactly as long as mStarted is
 * true.
 */
class MediaNotificationManager(private val mContext: Context) : BroadcastReceiver() {

    private val mNotificationColor: Int
    private val mNotificationManager: NotificationManager
    private val mPauseIntent: PendingIntent
    private val mPlayIntent: PendingIntent
    private val mPreviousIntent: PendingIntent
    private val mNextIntent: PendingIntent
    private var mMetadata: MediaMetadataCompat? = null
    /**
     * Starts non-null so createNotification's null check passes on the first build; each build
     * then replaces it with a state derived from PlayerManager.playerStatus().
     */
    private var mPlaybackState: PlaybackStateCompat? = playPauseState(PlayerStatus.IN_PLAY)
    /**
     * Guards unregisterReceiver so the receiver is only unregistered while it is registered.
     */
    private var mStarted = false
    private var mediaNotificationManagerInterface: MediaNotificationManagerInterface? = null
    /**
     * Stays -1 until setChannelId is called; it is passed to HomeActivity as the "id" extra when
     * the notification is tapped.
     */
    private var channelId: Long = -1
    private var service: Service? = null


    init {

        mNotificationColor = Utils.getThemeColor(
            mContext,
            R.attr.colorAccent,
            Color.DKGRAY
        )

        mNotificationManager = mContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val pkg = mContext.packageName
        // All four use REQUEST_CODE 100 but differ by Intent action, so each is a separate
        // PendingIntent. FLAG_CANCEL_CURRENT replaces any matching one left from an earlier
        // instance, and setPackage limits delivery to this app.
        mPauseIntent = PendingIntent.getBroadcast(
            mContext, REQUEST_CODE,
            Intent(ACTION_PAUSE).setPackage(pkg),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mPlayIntent = PendingIntent.getBroadcast(
            mContext, REQUEST_CODE,
            Intent(ACTION_PLAY).setPackage(pkg),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mPreviousIntent = PendingIntent.getBroadcast(
            mContext, REQUEST_CODE,
            Intent(ACTION_PREV).setPackage(pkg),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mNextIntent = PendingIntent.getBroadcast(
            mContext, REQUEST_CODE,
            Intent(ACTION_NEXT).setPackage(pkg),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Clears any notification still posted by this app before the first build.
        mNotificationManager.cancelAll()
    }

    fun setChannelId(channelId: Long) {
        this.channelId = channelId
    }

    fun setMediaNotificationManagerInterface(mediaNotificationManagerInterface: MediaNotificationManagerInterface?) {
        this.mediaNotificationManagerInterface = mediaNotificationManagerInterface
    }

    /**
     * If setMetadata has not been called yet, nothing is posted and the service is not moved to
     * the foreground.
     */
    fun startNotification(service: Service) {
        this.service = service
        createNotification()

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is swallowed.
     */
    private fun stopNotification() {
        if (mStarted) {
            mStarted = false
            try {
                mContext.unregisterReceiver(this)
            } catch (ex: IllegalArgumentException) {
                // ignore if the receiver is not registered.
            }
        }
    }

    /**
     * Stops the player first, then drops foreground status, removing the notification, and
     * unregisters the receiver.
     */
    fun cancelNotification() {
        PlayerManager.exoPlayer?.stop()
        service?.stopForeground(true)
        stopNotification()
        mNotificationManager?.cancelAll()
    }

    /**
     * Same teardown as cancelNotification, but playback continues without a notification.
     */
    fun cancelNotificationKeepPlayer() {
        service?.stopForeground(true)
        stopNotification()
        mNotificationManager?.cancelAll()
    }

    /**
     * Play and pause both call the same PlayerManager toggle; the action only picks which state is
     * recorded before the rebuild.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_PAUSE -> {
                PlayerManager.pausePlay()
                mPlaybackState = playPauseState(PlayerStatus.IN_STOP)
                createNotification()
                mediaNotificationManagerInterface?.playPause()
            }
            ACTION_PLAY -> {
                PlayerManager.pausePlay()
                mPlaybackState = playPauseState(PlayerStatus.IN_PLAY)
                createNotification()
                mediaNotificationManagerInterface?.playPause()
            }
            // Skipping is left to the interface; the rebuild afterwards refreshes the buttons from
            // the player's current status.
            ACTION_NEXT -> {
                mediaNotificationManagerInterface?.next()
                createNotification()
            }
            ACTION_PREV -> {
                mediaNotificationManagerInterface?.previous()
                createNotification()
            }
            ACTION_STOP_CASTING -> {
            }
            else -> {
            }
        }
    }

    interface MediaNotificationManagerInterface {
        fun next()
        fun previous()
        fun playPause()
    }

    /**
     * Does not redraw anything; the new metadata shows up on the next createNotification call.
     */
    fun setMetadata(metadata: MediaMetadataCompat?) {
        mMetadata = metadata
    }

    private fun createNotification() {
        val metadata = mMetadata ?: return
        if (mPlaybackState == null) return
        val description = metadata.description

        // Recomputed on every build, so the play/pause button follows the real player status, not
        // the last button pressed.
        mPlaybackState = playPauseState(PlayerManager.playerStatus())

        // Unregisters now; the receiver is registered again at the end, once the notification is
        // built.
        stopNotification()

        val notificationBuilder = NotificationCompat.Builder(mContext, CHANNEL_ID)

        // playPauseState always includes both skip actions, so this check and the one for next
        // both pass. The buttons end up ordered previous, play/pause, next.
        if (mPlaybackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            notificationBuilder.addAction(
                R.drawable.ic_skip_previous_white_24dp,
                mContext.getString(R.string.label_previous), mPreviousIntent
            )
        }
        addPlayPauseAction(notificationBuilder)
        // Runs on every build from Android O on. Low importance with lights and vibration off
        // keeps the channel silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                "Music", NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = ""
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            mNotificationManager?.createNotificationChannel(notificationChannel)
        }

        if (mPlaybackState!!.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            notificationBuilder.addAction(
                NotificationCompat.Action.Builder(
                    R.drawable.ic_skip_next_white_24dp,
                    mContext.getString(R.string.label_next), mNextIntent
                ).build()
            )
        }

        // Tapping the notification opens HomeActivity with the current channelId.
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent pick up the new extras.
        val intent = Intent(mContext, HomeActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.putExtra("id", channelId)
        intent.putExtra("isNotification", true)
        val contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The same broadcast to NotificationBroadcastReceiver fires both for the style's cancel
        // button and, as the delete intent, when the notification is swiped away.
        val cancelIntent =
            Intent(mContext, NotificationBroadcastReceiver::class.java)
        cancelIntent.action = "notification_cancelled"
        val pendingCancelIntent = PendingIntent.getBroadcast(mContext, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE)

        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
        mediaStyle.setShowCancelButton(true)
        mediaStyle.setCancelButtonIntent(pendingCancelIntent)

        // Notification builder
        notificationBuilder
            .setContentIntent(contentIntent)
            .setStyle(mediaStyle)
            .setColor(mNotificationColor)
            .setSmallIcon(R.drawable.ic_notification)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setUsesChronometer(true)

        // Setters later in the chain win, so setUsesChronometer(false) here overrides the true set
        // just above.
        notificationBuilder.setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setSubText(description.description)
            .setDeleteIntent(pendingCancelIntent)
            .setChannelId(CHANNEL_ID)
            .setAutoCancel(false)
            .setWhen(0)
            .setShowWhen(false)
            .setUsesChronometer(false)
            .setOngoing(false)

        // Null when the metadata has no art, which leaves no large icon.
        notificationBuilder.setLargeIcon(mMetadata?.getBitmap(MediaMetadataCompat.METADATA_KEY_ART))

        val notification = notificationBuilder.build()

        // Reusing NOTIFICATION_ID on every build replaces the posted notification in place instead
        // of adding another one.
        service?.startForeground(NOTIFICATION_ID, notification)

        if (notification != null) {
            val filter = IntentFilter()
            filter.addAction(ACTION_NEXT)
            filter.addAction(ACTION_PAUSE)
            filter.addAction(ACTION_PLAY)
            filter.addAction(ACTION_PREV)
            filter.addAction(ACTION_STOP_CASTING)
            // Guards against registering the same receiver twice when this method runs repeatedly.
            if (mStarted) {
                try {
                    mContext.unregisterReceiver(this)
                } catch (e: Exception) {
                }

            }
            mContext.registerReceiver(this, filter)
            mStarted = true
        }
    }

    /**
     * Maps the state to a button. PLAYING shows pause and sends ACTION_PAUSE. STOPPED shows play
     * and sends ACTION_PLAY. Any other state, such as BUFFERING, shows the spinner drawable with
     * the pause label and sends ACTION_PLAY.
     */
    private fun addPlayPauseAction(builder: NotificationCompat.Builder) {
        val label: String
        val icon: Int
        val intent: PendingIntent?
        when (mPlaybackState!!.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                label = mContext.getString(R.string.label_pause)
                icon = R.drawable.uamp_ic_pause_white_24dp
                intent = mPauseIntent
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                label = mContext.getString(R.string.label_play)
                icon = R.drawable.uamp_ic_play_arrow_white_24dp
                intent = mPlayIntent
            }
            else -> {
                label = mContext.getString(R.string.label_pause)
                icon =
                    R.drawable.spinner
                intent = mPlayIntent
            }
        }
        builder.addAction(
            NotificationCompat.Action(
                icon,
                label,
                intent
            )
        )
    }

    /**
     * Translates the player status into a PlaybackStateCompat with position 0 and speed 1. IN_PLAY
     * becomes STATE_PLAYING. IN_PROGRESS and IN_ERROR become STATE_BUFFERING, so an error shows
     * the spinner button. Every other status, and null, becomes STATE_STOPPED. The action mask is
     * the same in every case.
     */
    private fun playPauseState(playerStatus: PlayerStatus?): PlaybackStateCompat {
        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
        if (playerStatus != null) {
            when (playerStatus) {
                PlayerStatus.IN_PLAY -> stateBuilder.setState(
                    PlaybackStateCompat.STATE_PLAYING,
                    0,
                    1f, SystemClock.elapsedRealtime()
                )

                PlayerStatus.IN_PROGRESS, PlayerStatus.IN_ERROR -> stateBuilder.setState(
                    PlaybackStateCompat.STATE_BUFFERING,
                    0,
                    1f, SystemClock.elapsedRealtime()
                )

                else -> stateBuilder.setState(
                    PlaybackStateCompat.STATE_STOPPED,
                    0,
                    1f, SystemClock.elapsedRealtime()
                )
            }
        } else {
            stateBuilder.setState(
                PlaybackStateCompat.STATE_STOPPED,
                0,
                1f, SystemClock.elapsedRealtime()
            )
        }
        return stateBuilder.build()
    }

    companion object {

        /**
         * Used both for the builder and for the channel created on Android O and later, so the two
         * always match.
         */
        const val CHANNEL_ID: String = "inoutchannel"
        /**
         * The foreground notification ID; every build reuses it.
         */
        const val NOTIFICATION_ID: Int = 413
        private const val REQUEST_CODE = 100

        /**
         * These strings must match the PendingIntents built in init and the IntentFilter in
         * createNotification, or button presses never reach onReceive.
         */
        const val ACTION_PAUSE: String = "com.example.android.uamp.pause"
        const val ACTION_PLAY: String = "com.example.android.uamp.play"
        const val ACTION_PREV: String = "com.example.android.uamp.prev"
        const val ACTION_NEXT: String = "com.example.android.uamp.next"
        const val ACTION_STOP_CASTING: String = "com.example.android.uamp.stop_cast"
    }
}
