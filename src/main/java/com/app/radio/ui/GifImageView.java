/*
 * Decodes a raw GIF resource into an android.graphics.Movie and loops it. setGifImageResource
 * loads the movie and resets the clock, onMeasure asks for the GIF's own size plus padding, and
 * onDraw picks the frame from the elapsed time, scales it to fit and centres it. Each drawn frame
 * schedules the next while the view is shown, and becoming visible again restarts that cycle.
 */
package com.app.radio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

// Plays an animated GIF resource in a loop, scaled to fit the view.
public class GifImageView extends View {

    /**
     * Null when nothing is loaded or decoding failed; then the view measures like a plain View and
     * draws nothing.
     */
    private Movie movie;
    private int resourceId;
    /**
     * Uptime in ms when playback began; 0 means the next onDraw starts the clock.
     */
    private long movieStart;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie.draw is not supported on a hardware-accelerated canvas, so this view renders
        // through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImageResource(int resId) {
        // Loading the same resource again is skipped only if it decoded before; after a failure a
        // repeat call tries again.
        if (resId == resourceId && movie != null) {
            return;
        }
        resourceId = resId;
        try (InputStream stream = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(stream);
        } catch (IOException e) {
            movie = null;
        }
        // Restarts the animation from its first frame for the new GIF.
        movieStart = 0;
        // The measured size depends on the GIF's dimensions, so a new layout pass is needed, not
        // just a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the GIF size plus padding unless the parent's measure spec limits or
        // fixes it.
        setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized movie would make the scale below divide by zero, so it is not drawn.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF reporting no duration loops on a 1000 ms clock, which also keeps the modulo from
        // dividing by zero; with 800 ms and 2,100 ms elapsed, setTime gets 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Scales to fit both ways: a 200×100 GIF in a 100×100 area gets scale 0.5 and is drawn
        // 100×50, moved 25 px down to centre it.
        float scale = Math.min(width / movie.width(), height / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - movie.width() * scale) / 2f, getPaddingTop() + (height - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        // Frames keep coming only while the view and its ancestors are visible; a hidden view
        // stops scheduling them.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restarts the frame loop that stopped when the view was hidden.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
