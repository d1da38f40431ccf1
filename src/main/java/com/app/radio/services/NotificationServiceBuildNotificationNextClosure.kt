/*
 * Loads a channel's image off the main thread, then stores the channel's name, description, art
 * and the channel itself on the service before rebuilding its notification. It runs as a suspend
 * block on a scope and reads the channel from a shared atomic reference.
 */
package com.app.radio.services

import com.app.radio.models.Channel
import com.app.radio.utils.Utils
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NotificationServiceBuildNotificationNextClosure(
    private val closure: NotificationServiceBuildNotificationClosure,
    private val channelRef: AtomicReference<Channel?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val service = closure.service
        // Loads the channel image off the main thread
        val image = withContext(Dispatchers.Default) {
            Utils.getChannelImageBitmap(channelRef.get()!!, "", service)
        }
        service.currentBitmap = image
        service.currentTitle = channelRef.get()?.name
        service.currentDescription = channelRef.get()?.desc
        service.currentChannel = channelRef.get()
        // When the image came back null, makeNotification falls back to fetching the channel's URL
        // with Picasso.
        service.makeNotification(channelRef.get()?.name, channelRef.get()?.desc, channelRef.get(), image)
    }
}
