/*
 * Waits one second, then re-anchors the pager container inside the home constraint layout on the
 * UI thread. Left and right go to the parent, the top goes under the app bar, and the bottom edge
 * depends on isPlayerOpen, which is fixed when the object is built. The class is itself a suspend
 * function taking a CoroutineScope, so callers run it as a coroutine body.
 */
package com.app.radio.activities

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.app.radio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HomeActivitySetChannelsPositionClosure(
    private val activity: HomeActivity,
    private val isPlayerOpen: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // delay suspends the coroutine without blocking its thread, and the view work is then
        // posted to the main thread through runOnUiThread.
        delay(1000)
        activity.runOnUiThread {
            val constraintSet = ConstraintSet()
            // Cloning starts from the layout's current constraints, so the edits below change only
            // the pager container's edges.
            constraintSet.clone(activity.findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
            constraintSet.connect(
                R.id.viewPagerRelativeLayout, ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT
            )
            constraintSet.connect(
                R.id.viewPagerRelativeLayout, ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT
            )
            // With the player open the pager ends at the guideline, otherwise at the bottom of the parent
            if (isPlayerOpen) {
                constraintSet.connect(
                    R.id.viewPagerRelativeLayout, ConstraintSet.BOTTOM,
                    R.id.homeTopGuideline, ConstraintSet.BOTTOM
                )
            } else {
                constraintSet.connect(
                    R.id.viewPagerRelativeLayout, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                )
            }
            constraintSet.connect(
                R.id.viewPagerRelativeLayout, ConstraintSet.TOP,
                R.id.appBar, ConstraintSet.BOTTOM
            )
            constraintSet.applyTo(activity.findViewById<ConstraintLayout>(R.id.homeConstraintLayout))
        }
    }
}
