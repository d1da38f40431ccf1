/*
 * Keeps a media notification in step with the player. A local "playerManagerEvents" broadcast
 * triggers update(), which posts a rebuild to the main thread. Bound clients get the service
 * through LocalBinder and supply the current channel or song with one of the start overloads. The
 * service keeps title, description, art and lists in shared fields, which later rebuilds and the
 * helper closures read and overwrite. buildNotification turns these fields into media metadata for
 * a lazily created MediaNotificationManager, and makeNotification first fetches missing artwork
 * with Picasso.
 */
package com.app.radio.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Channel
import com.app.radio.models.Song
import com.app.radio.sharing.notification.MediaNotificationManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.Serializable

class NotificationService : Service() {

    /**
     * Current radio or podcast channel. For those types buildNotification takes the notification's
     * channel id from it, and showNotification uses it for the tap intent and the artwork URL.
     */
    internal var currentChannel: Channel? = null
    /**
     * Current song for music types; start(song) compares its id with the incoming song to skip
     * rebuilding the same song.
     */
    var currentSong: Song? = null
    var channelList: List<Channel> = ArrayList()
    var songs: List<Song> = ArrayList()

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so update is no longer called after the service
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playManagerReceiver)
    }

    /**
     * Most recently shown text and art; the music branch of update and the closures overwrite
     * these before rebuilding.
     */
    var currentTitle:String? = null
    var currentBitmap:Bitmap? = null
    var currentDescription:String? = null

    /**
     * Builds a foreground notification from a custom layout whose tap opens HomeActivity with the
     * current channel's id, then fills the layout's image asynchronously.
     */
    private fun showNotification() {
        val mNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = MediaNotificationManager.CHANNEL_ID // The id of the channel.
        val notificationId = MediaNotificationManager.NOTIFICATION_ID
        // Notification channels exist only from Android O; low importance with lights and
        // vibration off keeps the ongoing notification quiet.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                channelId, "Music",
                NotificationManager.IMPORTANCE_LOW
            )
            mChannel.description = ""
            mChannel.enableLights(false)
            mChannel.enableVibration(false)
            mNotifyManager.createNotificationChannel(mChannel)
        }
        val mBuilder = NotificationCompat.Builder(this, channelId)

        val resultIntent = Intent(this, HomeActivity::class.java)
        // The Serializable cast selects that putExtra overload; a null channel stores a null
        // extra.
        resultIntent.putExtra("id", currentChannel?.id as Serializable?)
        resultIntent.putExtra("isNotification", true)
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so the
        // newest channel id is delivered.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        mBuilder.setSmallIcon(R.drawable.ic_notification)
            .setChannelId(channelId)
            .setContentIntent(resultPendingIntent)

        val notificationLayout: RemoteViews = RemoteViews(packageName, R.layout.layout_notification)

        mBuilder.setCustomContentView(notificationLayout)

        val notification = mBuilder.build()
        // Picasso's RemoteViews target re-posts the notification under the same id once the image
        // arrives, so startForeground below first shows it without art.
        Handler(Looper.getMainLooper()).post {
            Picasso.get().load(getUrl(currentChannel)).into(notificationLayout, R.id.channelImage, notificationId, notification)
        }
        startForeground(notificationId, notification)
    }

    private fun getTarget(remoteView: RemoteViews): Target {
        return NotificationServiceGetTargetClosure(remoteView)
    }

    /**
     * Returned from onBind so that bound clients can call the service's methods directly.
     */
    inner class LocalBinder : Binder() {
        val service: NotificationService
            get() = this@NotificationService
    }

    companion object {
        var NOTIFICAITON_CHANGE = "com.lastthink.notificationchange"
    }

    /**
     * Player status captured from PlayerManager just before a channel-type update is posted.
     */
    private var lastStatus: PlayerStatus? = null

    private val playManagerReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                update()
            }
        }

    override fun onCreate() {
        super.onCreate()
        // Every event with this action, whatever its extras, leads to update.
        LocalBroadcastManager.getInstance(this).registerReceiver(playManagerReceiver,
            IntentFilter("playerManagerEvents"))
    }

    /**
     * Chooses the rebuild path by PlayerManager.channelType, and always does the rebuild on the
     * main thread.
     */
    fun update() {
        when (PlayerManager.channelType) {
            ChannelType.CATEGORY,
            ChannelType.WORLD,
            ChannelType.COUNTRY,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_PODCAST -> {
                lastStatus = PlayerManager.playerStatus()
                Handler(Looper.getMainLooper()).post(NotificationServiceUpdateClosure(this))
            }
            ChannelType.MUSIC,
            ChannelType.FAVORITE_MUSIC -> {
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        // Music shows nothing until start has supplied a song and a non-empty song
                        // list. The art is always the bundled song icon, the artist becomes the
                        // title and the song title the subtitle.
                        if (currentSong!=null && songs.isNotEmpty()) {
                            currentBitmap = BitmapFactory.decodeResource(resources,
                                R.drawable.player_icon_song)
                            currentTitle = currentSong?.artist
                            currentDescription = currentSong?.title
                            buildNotification(currentTitle, currentDescription, currentBitmap)
                        }
                    }
                })
            }
        }
    }


    /**
     * Dropping the manager makes the next buildNotification create a fresh one and attach its
     * listener again.
     */
    fun deleteNotification() {
        mMediaNotificationManager?.cancelNotification()
        mMediaNotificationManager = null
    }

    /**
     * Keeps the manager instance, unlike deleteNotification.
     */
    fun cancelNotification() {
        mMediaNotificationManager?.cancelNotificationKeepPlayer()
    }

    fun start(title: String?, description: String?, bitmap:Bitmap?, song:Song?, songs: List<Song>?) {
        // A null list makes !! throw.
        this.songs = songs!!

        this.currentDescription = description

        // The title is not stored here. For example, two calls with song id 7 build once, while a
        // null song clears currentSong and always builds.
        if (song != null) {
            if (this.currentSong?.id != song.id) {
                this.currentSong = song
                this.currentBitmap = bitmap
                buildNotification(title, description, bitmap)
            }
        } else {
            this.currentSong = song
            this.currentBitmap = bitmap
            buildNotification(title, description, bitmap)
        }

    }

    fun start(title: String?, description: String?, bitmap:Bitmap?, channel: Channel, channelList: List<Channel>?) {
        this.channelList = channelList!!
        this.currentTitle = title
        this.currentDescription = description
        // Both branches store the channel and rebuild, so a repeated channel is still redrawn.
        if (this.currentChannel != null) {
            this.currentChannel = channel
            this.currentBitmap = bitmap
            buildNotification(title, description, bitmap)
        } else {
            this.currentChannel = channel
            this.currentBitmap = bitmap
            buildNotification(title, description, bitmap)
        }
    }

    /**
     * Uses the given bitmap when there is one. Otherwise it resolves the channel's image URL and
     * fetches the image, and it builds without art when the URL lacks "http" or the load fails.
     */
    internal fun makeNotification(title: String?, description: String?, channel: Channel?, bitmap:Bitmap?) {
        if (bitmap != null) {
            buildNotification(title, description, bitmap)
        } else {
            var target: Target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    // On success the channel's name replaces the title that was passed in.
                    buildNotification(channel?.name, description, bitmap)
                }

                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                    buildNotification(title, description, null)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }
            var url = getUrl(channel)
            if (!url.contains("http")) {
                // The bitmap is null on this branch, so the notification has no art.
                buildNotification(title, description, bitmap)
            }else {
                // Picasso holds its targets weakly
                imageTarget = target
                Picasso.get().load(url).into(target)
            }
        }
    }

    /**
     * Sets the manager's channel id from the current channel or song, depending on the channel
     * type, then pushes the metadata and starts the notification.
     */
    internal fun buildNotification(title: String?, description: String?, bitmap:Bitmap?) {
        var metadata = getMetadata(title, description, bitmap)
        if (mMediaNotificationManager == null) {
            // Created once and reused; the listener closure holds this service.
            mMediaNotificationManager = MediaNotificationManager(baseContext)
            mMediaNotificationManager?.setMediaNotificationManagerInterface(NotificationServiceBuildNotificationClosure(this))
        }

        when (PlayerManager.channelType) {
            ChannelType.CATEGORY,
            ChannelType.COUNTRY,
            ChannelType.WORLD,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_PODCAST -> {
                if (currentChannel != null && mMediaNotificationManager != null)
                mMediaNotificationManager?.setChannelId(currentChannel!!.id)
            }
            ChannelType.MUSIC,
            ChannelType.FAVORITE_MUSIC -> {
                if (currentSong != null && mMediaNotificationManager != null)
                // !! throws if the current song has no id.
                mMediaNotificationManager?.setChannelId(currentSong?.id!!)
            }
        }

        mMediaNotificationManager?.setMetadata(metadata)
        mMediaNotificationManager?.startNotification(this)
    }

    private var mMediaNotificationManager: MediaNotificationManager? = null
    private var imageTarget: Target? = null

    /**
     * Packs title and subtitle into display keys, an empty description and the art bitmap.
     */
    private fun getMetadata(title: String?, description: String?, art:Bitmap?): MediaMetadataCompat {
        return MediaMetadataCompat.Builder()
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                title
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                description
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
                ""
            )
            .putBitmap(
                MediaMetadataCompat.METADATA_KEY_ART,
                art
            )
            .build()
    }


    private val mBinder = LocalBinder()

    private fun getUrl(channel: Channel?): String {
        // A null channel throws. For example, playerNumber 2 or null with imagename "a.png" gives
        // the fixed image base URL plus "a.png", while playerNumber 0 returns imagename unchanged.
        return if (channel!!.playerNumber == null || channel.playerNumber != 0) "https://cdn.example/images/${channel.imagename}" else channel.imagename
    }
}
