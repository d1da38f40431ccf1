/*
 * Draws an image button that, while activated and given an alternative drawable, paints that
 * drawable instead of its normal image. setAltDrawable stores the drawable and requests a redraw;
 * onDraw either falls back to the ImageView's own drawing or fits and centres the alternative
 * drawable inside the padded area by hand.
 */
package com.app.radio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

// Favourite icon of the player; while activated (mini-player state) it draws the alternative (white) icon.
public class FavoriteButton extends AppCompatImageView {

    private Drawable altDrawable;

    public FavoriteButton(Context context) {
        super(context);
    }

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAltDrawable(Drawable drawable) {
        altDrawable = drawable;
        // Makes onDraw run again so an already activated button shows the new drawable at once.
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // A null alternative drawable keeps the normal image even while activated.
        if (!isActivated() || altDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A drawable with no intrinsic size (zero or less) is treated as filling the padded area,
        // so the scale in that dimension comes out as 1.
        float intrinsicWidth = altDrawable.getIntrinsicWidth() > 0 ? altDrawable.getIntrinsicWidth() : width;
        float intrinsicHeight = altDrawable.getIntrinsicHeight() > 0 ? altDrawable.getIntrinsicHeight() : height;
        // Uniform fit: a 48×24 content area and a 24×24 icon give min(2, 1) = 1, so the icon stays
        // 24×24 and sits 12 px in from the left padding.
        float scale = Math.min(width / intrinsicWidth, height / intrinsicHeight);
        int left = (int) (getPaddingLeft() + (width - intrinsicWidth * scale) / 2f);
        int top = (int) (getPaddingTop() + (height - intrinsicHeight * scale) / 2f);
        altDrawable.setBounds(left, top, (int) (left + intrinsicWidth * scale), (int) (top + intrinsicHeight * scale));
        altDrawable.draw(canvas);
    }
}
