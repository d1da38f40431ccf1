/*
 * Loads the channel's image in an async child coroutine, then starts the notification service with
 * the channel's name, description, that bitmap and the full channel list.
 */
package com.app.radio.fragments

import com.app.radio.manager.PlayerManager
import com.app.radio.models.Channel
import com.app.radio.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class PlayerFragmentUpdateNotificationClosure(
    private val fragment: PlayerFragment,
    private val channel: Channel,
    private val currentShowUrl: String?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val channelImageBitmap = coroutineScope.async {
            Utils.getChannelImageBitmap(
                channel, currentShowUrl, fragment.context
            )
        }
        // If notificationService is null, the arguments are not evaluated, so await is never
        // called.
        fragment.notificationService?.start(
            channel.name, channel.desc, channelImageBitmap.await(), channel, PlayerManager.channels
        )
    }
}
