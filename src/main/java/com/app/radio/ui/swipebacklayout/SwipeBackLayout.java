/*
 * Lets the user drag the first child horizontally and, on release, settles it either fully off to
 * the right or back to its rest position. A ViewDragHelper does the touch handling and animation;
 * its callback records the drag offset, reports progress to the listener, chooses the settle
 * target and reports the end once the view comes to rest. computeScroll drives the settling
 * frames, and onLayout puts the recorded offset back after each layout.
 */
package com.app.radio.ui.swipebacklayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

// Lets its child be dragged to the right; past half the width (or flung) it slides away, else it springs back.
public class SwipeBackLayout extends FrameLayout {

    /**
     * onViewPositionChanged gets the current drag fraction and the fixed 0.5 threshold;
     * onViewSwipeFinished says whether the view ended off screen (true) or back at rest.
     */
    public interface OnSwipeBackListener {
        void onViewPositionChanged(View mView, float swipeBackFraction, float swipeBackFactor);

        void onViewSwipeFinished(View mView, boolean isEnd);
    }

    /**
     * Release threshold: at or beyond half the width the view is sent off screen.
     */
    private static final float SWIPE_BACK_FACTOR = 0.5f;

    private final ViewDragHelper dragHelper;
    /**
     * 1000 dp/s in pixels; a rightward fling faster than this finishes the swipe whatever the
     * distance.
     */
    private final float flingVelocity;
    private OnSwipeBackListener swipeBackListener;
    /**
     * Current child offset from the left padding, in pixels; kept so onLayout can reapply it.
     */
    private int dragLeft;
    private boolean releasedToEnd;
    /**
     * True between a release and the helper going idle, so the finish callback fires only once per
     * drag.
     */
    private boolean released;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flingVelocity = 1000 * getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the first child can be dragged.
                return child == getChildAt(0);
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A non-zero range lets the drag helper treat horizontal moves as drags.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Holds the child between the left padding and the full width: it can't move left
                // of rest or beyond fully hidden.
                return Math.max(getPaddingLeft(), Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Keeps the current top, so dragging never moves the child vertically.
                return child.getTop();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                released = false;
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                dragLeft = left - getPaddingLeft();
                if (swipeBackListener != null) {
                    swipeBackListener.onViewPositionChanged(changedView, fraction(), SWIPE_BACK_FACTOR);
                }
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                released = true;
                // Width 1000 and release at 600 gives 0.6 ≥ 0.5, so the view goes off screen; at
                // 300 it does so only if flung right faster than flingVelocity.
                releasedToEnd = fraction() >= SWIPE_BACK_FACTOR || xvel > flingVelocity;
                dragHelper.settleCapturedViewAt(releasedToEnd ? getWidth() : getPaddingLeft(), releasedChild.getTop());
                // Starts the frame loop in which computeScroll advances the settle animation.
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Idle outside a release, such as after a capture that never moved, reports
                // nothing.
                if (state == ViewDragHelper.STATE_IDLE && released) {
                    released = false;
                    if (swipeBackListener != null) {
                        swipeBackListener.onViewSwipeFinished(getChildAt(0), releasedToEnd);
                    }
                }
            }
        });
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        swipeBackListener = listener;
    }

    private float fraction() {
        // A zero width gives 0 instead of dividing by zero; the fraction never exceeds 1.
        return getWidth() == 0 ? 0f : Math.min(1f, dragLeft / (float) getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consumes every touch so the helper sees the whole gesture, including ones that start on
        // parts of the layout that don't handle touches.
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the settling view one step and asks for another frame until it stops.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getChildAt(0);
        // super.onLayout puts the child back at its rest position, so without this any layout
        // during or after a drag would snap it back.
        if (child != null && dragLeft != 0) {
            child.offsetLeftAndRight(dragLeft);
        }
    }
}
