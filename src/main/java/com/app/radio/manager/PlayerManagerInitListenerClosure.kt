/*
 * Listens to ExoPlayer events and turns them into changes on the shared PlayerManager state.
 * Buffering and ready states go to PlayerManager's hooks, and the ready state also reports the
 * track duration. When playback ends, it moves to the next channel or song in the current list,
 * then reconfigures and restarts the player, or calls onUpdate when there is nothing next. Errors
 * set the error status and notify. The listener keeps only the Context that configExoPlayer needs.
 */
package com.app.radio.manager

import android.content.Context
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

class PlayerManagerInitListenerClosure(private val context: Context) : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Events that arrive while paused or idle are ignored.
        if (playWhenReady && playbackState != Player.STATE_IDLE) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    PlayerManager.afterBuffering()
                }
                Player.STATE_READY -> {
                    // simpleExoPlayer must already be set, or the !! throws.
                    PlayerManager.podcastDurationInterface?.onDuration(PlayerManager.simpleExoPlayer!!.duration)
                    PlayerManager.afterPlay()
                }
                Player.STATE_ENDED -> {
                    // The status is set before advancing, so callbacks see IN_STOP even when no
                    // next item exists.
                    PlayerManager.playerStatus = PlayerStatus.IN_STOP
                    val index: Int?
                    // Move on to the next item of the current list, or report the end of it
                    when (PlayerManager.channelType) {
                        ChannelType.COUNTRY, ChannelType.CATEGORY, ChannelType.WORLD, ChannelType.PODCAST, ChannelType.FAVORITE_CHANNEL, ChannelType.FAVORITE_PODCAST -> {
                            index = PlayerManager.channels?.indexOf(PlayerManager.channel)
                            // With three channels and the current one at index 2, 2+1 equals the
                            // size 3, so onUpdate is called. A null list makes both sides null,
                            // which also reaches onUpdate.
                            if (index?.plus(1) != PlayerManager.channels?.size) {
                                PlayerManager.channel = PlayerManager.channels?.get(index?.plus(1)!!)
                                PlayerManager.configExoPlayer(PlayerManager.channel?.urlAddress, context)
                                PlayerManager.start()
                            } else {
                                PlayerManager.playerManagerInterface?.onUpdate()
                            }
                        }
                        ChannelType.FAVORITE_MUSIC, ChannelType.MUSIC -> {
                            index = PlayerManager.songs?.indexOf(PlayerManager.song)
                            // A song missing from the list (-1) reports onUpdate and does not jump
                            // to index 0.
                            if (index == null || index != -1) {
                                if (index?.plus(1) != PlayerManager.songs?.size) {
                                    PlayerManager.song = PlayerManager.songs?.get(index?.plus(1)!!)
                                    PlayerManager.configExoPlayer(PlayerManager.song?.url, context)
                                    PlayerManager.start()
                                } else {
                                    PlayerManager.playerManagerInterface?.onUpdate()
                                }
                            } else {
                                PlayerManager.playerManagerInterface?.onUpdate()
                            }
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                    PlayerManager.onPlayerStatus()
                }
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }

    override fun onPlayerError(error: ExoPlaybackException) {
        // The status is set first, so onUpdate and onPlayerStatus read IN_ERROR.
        PlayerManager.playerStatus = PlayerStatus.IN_ERROR
        if (PlayerManager.playerManagerInterface != null) {
            PlayerManager.playerManagerInterface?.onUpdate()
        }
        PlayerManager.onPlayerStatus()
    }
}
