/*
 * Re-reads PlayerManager's current channel into the service and rebuilds the notification from
 * that channel's name, description and image.
 */
package com.app.radio.services

import com.app.radio.manager.PlayerManager
import com.app.radio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Refreshes the notification with the current channel's metadata
internal class NotificationServiceUpdateClosure(private val service: NotificationService) : Runnable {

    override fun run() {
        service.currentChannel = PlayerManager.getChannel()
        val channel = service.currentChannel
        // No refresh happens when no channel is playing or the channel list is empty, although
        // currentChannel has already been overwritten.
        if (channel == null || service.channelList.isEmpty()) return

        GlobalScope.launch {
            // The bitmap is loaded on Dispatchers.Default before any stored field changes.
            val channelBitmap = withContext(Dispatchers.Default) { Utils.getChannelImageBitmap(channel, "", service) }
            service.currentBitmap = channelBitmap
            // A null name or description becomes an empty string, so buildNotification receives
            // text rather than null.
            service.currentTitle = if (channel.name != null) channel.name else ""
            service.currentDescription = if (channel.desc != null) channel.desc else ""
            service.buildNotification(service.currentTitle, service.currentDescription, channelBitmap)

        }
    }

}
