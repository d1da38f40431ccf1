/*
 * Reacts to the end states of the player's MotionLayout transitions by updating the
 * PlayerFragment's widgets and state. When a transition starts, the disc animation is cleared.
 * Reaching the expanded or warningExpanded state shows the podcast seek bar, refreshes the warning
 * or sleep time, and, while playing, posts a follow-up step after 200 ms. Reaching the collapsed
 * state restarts the disc rotation if playing, re-enables channel clicks and, if a record handler
 * is set, stops the recording and resets the record widgets.
 */
package com.app.radio.fragments

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.app.radio.R
import com.app.radio.activities.HomeActivity
import com.app.radio.enums.ChannelType
import com.app.radio.enums.PlayerStatus
import com.app.radio.manager.PlayerManager
import com.app.radio.manager.RecordManager
import com.app.radio.utils.Utils

/**
 * Every callback reaches widgets through fragment.view!!, so transitions must only complete while
 * the fragment's view exists.
 */
class PlayerFragmentSetTransitionListenerClosure(internal val fragment: PlayerFragment) : MotionLayout.TransitionListener{
    override fun onTransitionStarted(motionLayout: MotionLayout?, p1: Int, p2: Int) {
        // Any running disc rotation stops here; only a collapse that ends while playing restarts
        // it.
        fragment.view!!.findViewById<AppCompatImageView>(R.id.playerDisc).clearAnimation()
    }

    override fun onTransitionChange(
        p0: MotionLayout?,
        p1: Int,
        p2: Int,
        p3: Float
    ) {

    }

    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        if (currentId == R.id.expanded || currentId == R.id.warningExpanded) {
            fragment.oldProgress = 255
            fragment.showPodcastSeekBar()
            fragment.hideWarning()
            // The warning was just hidden, so it comes back only when the network is down;
            // otherwise the player's sleep time is shown.
            if (Utils.isNetworkAvailable(fragment.context)) fragment.showPlayerSleepTimeIfNeed() else fragment.showWarning()
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY -> {
                    // Looper.myLooper()!! needs the calling thread to have a looper; the posted
                    // closure gets this listener, not the fragment.
                    Handler(Looper.myLooper()!!).postDelayed(
                        PlayerFragmentSetTransitionListenerOnTransitionCompletedClosure(this), 200
                    )


                }
                else -> {

                }
            }

        }
        if (currentId == R.id.collapsed) {
            fragment.oldProgress = 0
            // Collapse uses the small-player variants of the sleep time and network warning calls.
            if (Utils.isNetworkAvailable(fragment.context)) fragment.showSleepTimeIfNeed() else fragment.showNetworkWarning()
            when (PlayerManager.playerStatus()) {
                PlayerStatus.IN_PLAY -> fragment.rotateDisc()
                else -> {

                }
            }
            fragment.allowChannelsClick()
            // Only these six channel types call setPlayerOpen; the cast throws if the host
            // activity is not a HomeActivity.
            if (PlayerManager.channelType == ChannelType.COUNTRY
                || PlayerManager.channelType == ChannelType.WORLD
                || PlayerManager.channelType == ChannelType.FAVORITE_CHANNEL
                || PlayerManager.channelType == ChannelType.FAVORITE_PODCAST
                || PlayerManager.channelType == ChannelType.FAVORITE_MUSIC
                || PlayerManager.channelType == ChannelType.MUSIC
            )
            (fragment.requireActivity() as HomeActivity).setPlayerOpen()
            // Clearing recordHandler first means a later collapse skips this block until a new
            // handler is set.
            if (fragment.recordHandler != null) {
                fragment.recordHandler = null
                if (fragment.date != null)
                    // Duration is in milliseconds, e.g. date at 10,000 and startDate at 4,000
                    // gives 6,000; startDate must be set whenever date is.
                    RecordManager.getInstance().setDuration(fragment.date!!.time - fragment.startDate!!.time)
                fragment.view!!.findViewById<ImageView>(R.id.record)
                    .setImageResource(R.drawable.player_record_icon_pink)
                fragment.view!!.findViewById<TextView>(R.id.duration).text =
                    fragment.getString(R.string.time_model)
                fragment.view!!.findViewById<TextView>(R.id.duration).visibility =
                    View.INVISIBLE
                fragment.view!!.findViewById<TextView>(R.id.stop).visibility = View.INVISIBLE
                fragment.view!!.findViewById<ImageView>(R.id.record).clearAnimation()

                fragment.stopRecord()
            }
        }
    }

    override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) {
    }

}
