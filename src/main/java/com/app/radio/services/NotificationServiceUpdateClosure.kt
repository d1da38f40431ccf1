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
        if (service.currentChannel == null || service.channelList.isEmpty()) return

        GlobalScope.launch {
            // Only read here; the block itself runs on the launch's default dispatcher
            Dispatchers.Main
            val channelBitmap = withContext(Dispatchers.Default) { Utils.getChannelImageBitmap(service.currentChannel!!, "", service) }
            service.currentBitmap = channelBitmap
            service.currentTitle = if (service.currentChannel?.name != null) service.currentChannel?.name else ""
            service.currentDescription = if (service.currentChannel?.desc != null) service.currentChannel?.desc else ""
            service.buildNotification(service.currentTitle, service.currentDescription, channelBitmap)

        }
    }

}
