/*
 * Implements the notification's transport callbacks for a NotificationService. Next and previous
 * step through either the service's channel list or its song list, depending on PlayerManager's
 * channel type, and stop at either end instead of wrapping. Each step prepares the chosen item in
 * PlayerManager and sends a local NOTIFICAITON_CHANGE broadcast carrying its id. It then stores
 * the item's metadata on the service and refreshes the notification. Channels refresh inside a
 * launched coroutine, while songs refresh immediately using the bitmap already stored. A null
 * type, or any type outside both groups, does nothing.
 */
package com.app.radio.services

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.radio.enums.ChannelType
import com.app.radio.manager.PlayerManager
import com.app.radio.models.Channel
import com.app.radio.sharing.notification.MediaNotificationManager
import com.app.radio.utils.Utils
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The service passed in is both read from (channelList, songs, currentBitmap) and written to
 * (current title, description, channel or song).
 */
class NotificationServiceBuildNotificationClosure(internal val service: NotificationService) : MediaNotificationManager.MediaNotificationManagerInterface {

    override fun next() {
        when (PlayerManager.getChannelType() ?: return) {
            ChannelType.COUNTRY,
            ChannelType.CATEGORY,
            ChannelType.WORLD,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST -> {
                // The reference is handed to the coroutine block launched below, so that block
                // sees the newly chosen channel set on it.
                val channelRef = AtomicReference<Channel?>(PlayerManager.getChannel())
                // indexOf gives -1 when the playing channel is not in the list, which makes
                // nextIndex 0 and plays the first channel. At the last index, for example 4 of 5,
                // nextIndex stays 4 and the same channel is prepared again.
                val currentIndex = service.channelList.indexOf(channelRef.get())
                val nextIndex = if (currentIndex != service.channelList.size - 1) {
                    currentIndex + 1
                } else currentIndex
                service.channelList[nextIndex].let {
                    channelRef.set(it)
                    // start is called only when prepare returns false.
                    if (!PlayerManager.prepare(it!!, service)) PlayerManager.start()
                    val intent = Intent(NotificationService.NOTIFICAITON_CHANGE)
                    // Receivers read the new item's id from the "id" extra.
                    intent.putExtra("id", it.id)
                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent)
                    // The notification refresh for channels happens in this launched block rather
                    // than on the calling thread.
                    GlobalScope.launch(block = NotificationServiceBuildNotificationNextClosure(this, channelRef))
                }
            }

            ChannelType.FAVORITE_MUSIC,
            ChannelType.MUSIC -> {
                val currentIndex = service.songs.indexOf(PlayerManager.getSong())

                // Same rule as for channels: index 2 of 5 moves to 3, while the last index stays
                // put.
                val nextIndex = if (currentIndex != service.songs.size - 1) {
                    currentIndex + 1
                } else {
                    currentIndex
                }

                service.songs[nextIndex].let {
                    if (!PlayerManager.prepare(it, service)) PlayerManager.start()

                    val intent = Intent(NotificationService.NOTIFICAITON_CHANGE)
                    intent.putExtra("id", it?.id as Serializable?)
                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent)

                    service.currentTitle = it?.title
                    service.currentDescription = it?.artist
                    service.currentSong = it
                    // Song changes reuse the bitmap stored on the service, and no new image is
                    // loaded here.
                    service.buildNotification(service.currentTitle, service.currentDescription, service.currentBitmap)
                }
            }

            else -> {
            }
        }
    }

    override fun previous() {
        when (PlayerManager.getChannelType() ?: return) {
            ChannelType.COUNTRY,
            ChannelType.CATEGORY,
            ChannelType.WORLD,
            ChannelType.PODCAST,
            ChannelType.FAVORITE_CHANNEL,
            ChannelType.FAVORITE_PODCAST -> {
                val currentIndex = service.channelList.indexOf(PlayerManager.getChannel())
                var previousIndex = currentIndex
                // At index 0 the first item is replayed instead of wrapping to the end; from index
                // 3 the step goes to 2.
                if (currentIndex != 0) {
                    previousIndex--
                }
                service.channelList[previousIndex].let {
                    if (!PlayerManager.prepare(it!!, service)) PlayerManager.start()
                    val intent = Intent(NotificationService.NOTIFICAITON_CHANGE)
                    intent.putExtra("id", it.id as Serializable?)
                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent)

                    GlobalScope.launch {
                        // The image is fetched on Dispatchers.Default before the title,
                        // description and channel are stored, so makeNotification receives the new
                        // bitmap.
                        service.currentBitmap = withContext(Dispatchers.Default) { Utils.getChannelImageBitmap(it, "", service) }
                        service.currentTitle = it.name
                        service.currentDescription = it.desc
                        service.currentChannel = it
                        service.makeNotification(it.name, it.desc, it, service.currentBitmap)
                    }
                }
            }

            ChannelType.FAVORITE_MUSIC,
            ChannelType.MUSIC -> {
                val currentIndex = service.songs.indexOf(PlayerManager.getSong())
                var previousIndex = currentIndex

                if (currentIndex != 0) {
                    previousIndex--
                }

                service.songs[previousIndex].let {
                    if (!PlayerManager.prepare(it, service)) PlayerManager.start()

                    val intent = Intent(NotificationService.NOTIFICAITON_CHANGE)
                    intent.putExtra("id", it?.id as Serializable?)
                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent)

                    service.currentTitle = it?.title
                    service.currentDescription = it?.artist
                    service.currentSong = it
                    service.buildNotification(service.currentTitle, service.currentDescription, service.currentBitmap)
                }
            }

            else -> {
            }
        }
    }

    /**
     * PlayerManager is not touched here; the method only sends the change broadcast, without an id
     * extra.
     */
    override fun playPause() {
        val intent = Intent(NotificationService.NOTIFICAITON_CHANGE)
        LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent)
    }
}
