/*
 * A timer task that refreshes the given channel's metadata and then clears isFirstTimeCall, so
 * only the first run passes true.
 */
package com.app.radio.manager

import android.content.Context
import com.app.radio.models.Channel
import java.util.TimerTask

class PlayerManagerStartTimerClosure(private val context: Context, private val channel: Channel) :
    TimerTask() {
    override fun run() {
        PlayerManager.updateMetadata(context, channel, PlayerManager.isFirstTimeCall)
        PlayerManager.isFirstTimeCall = false
    }
}
