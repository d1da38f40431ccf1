/*
 * After the sleep layout has been laid out, slides the main pager down by that layout's measured
 * height over 300 ms. When the slide ends, it shows the pager's bottom view. It runs as a global
 * layout listener and removes itself on its first call, so the slide happens only once.
 */
package com.app.radio.activities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import androidx.viewpager.widget.ViewPager
import com.app.radio.R

class HomeActivityShowMainWarningClosure internal constructor(
    private val activity: HomeActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removing itself first keeps later layout passes from starting the animation again.
        activity.findViewById<View>(R.id.sleepRelativeLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
        val viewPagerTopMargin = activity.findViewById<View>(R.id.sleepRelativeLayout).measuredHeight
        // Shift the pager down by the warning's height
        val warningAnim = ObjectAnimator.ofFloat(
            activity.findViewById<ViewPager>(R.id.mainViewPager),
            "translationY",
            viewPagerTopMargin.toFloat()
        )
        warningAnim.addListener(object : Animator.AnimatorListener {
            // Only this callback acts, so the bottom view appears once the slide is done.
            override fun onAnimationEnd(animation: Animator?) {
                activity.findViewById<View>(R.id.viewPagerBottomView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        warningAnim.duration = 300
        warningAnim.start()
    }
}
