/*
 * Draws four vertical bars whose heights follow sine waves of a looping 0..1 animator value, and
 * holds them at fixed rest heights when stopped. startAnimation and stopAnimation set the running
 * flag that the window attach callbacks read, so an animation asked for while detached starts on
 * attach, and detaching pauses it until the view is attached again. The update listener stores
 * progress and redraws; onDraw turns progress into heights.
 */
package com.app.radio.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

// "Now playing" equalizer: bars bouncing while animated, at rest heights when stopped.
public class ResizeAnimationView extends View {

    private static final int BARS = 4;
    /**
     * Per bar, how many up-and-down bounces it makes during one 3 s cycle; whole numbers make the
     * end of a cycle match its start, so the loop has no jump.
     */
    private static final float[] SPEEDS = {2f, 3f, 1f, 4f};
    /**
     * Per bar offset into its sine wave, which also sets its height at rest.
     */
    private static final float[] PHASES = {0.2f, 0.6f, 0.9f, 0.4f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created on the first startAnimation call and reused afterwards.
     */
    private ValueAnimator animator;
    private float progress;
    /**
     * Remembers whether animation was requested, so onAttachedToWindow can resume it.
     */
    private boolean running;

    public ResizeAnimationView(Context context) {
        this(context, null);
    }

    public ResizeAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        // Uses the theme's colorAccent only if it resolves to a colour value; a reference to a
        // drawable or an unresolved attribute falls back to the fixed colour.
        boolean resolved = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(resolved ? value.data : 0xFFE91E63);
    }

    public void startAnimation() {
        running = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(3000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        // The animator runs only while attached; if detached, onAttachedToWindow calls this method
        // again.
        if (!animator.isStarted() && isAttachedToWindow()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        running = false;
        if (animator != null) {
            animator.cancel();
        }
        // Progress 0 gives the rest heights 0.25 + 0.75·|sin(π·phase)|, e.g. about 0.69 of the
        // height for the first bar with phase 0.2.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels without clearing running, so reattaching starts the animation again.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Four bars plus three gaps of half a bar fill 5.5 bar widths: a 55 px area gives 10 px
        // bars and 5 px gaps.
        float barWidth = width / (BARS + (BARS - 1) * 0.5f);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            // Height is between 25 % and 100 % of the content height; |sin(πx)| repeats for each
            // whole step of x, so bar i bounces SPEEDS[i] times per cycle.
            float level = 0.25f + 0.75f * (float) Math.abs(Math.sin(Math.PI * (progress * SPEEDS[i] + PHASES[i])));
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            // Bars grow upwards from the bottom padding edge.
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
