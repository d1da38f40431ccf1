/*
 * Lays out a RecyclerView from a single scroll offset in pixels, rebuilding the visible children
 * on every layout and every scroll. Every item is assumed to be the size of item 0, which
 * onLayoutChildren measures. The item at offset sits at the centre of the padded area, with
 * neighbours one item size apart. Each item's scale falls linearly from maxScale at the centre to
 * 1 at half the space away. Scrolling only clamps and moves offset; then fill scraps every child
 * and lays out again the items within reach.
 */
package com.app.radio.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Lays equally sized items out in one row (or column), the centred item scaled up to maxScale.
public class ScrollZoomLayoutManager extends RecyclerView.LayoutManager {

    private final boolean horizontal;
    private float maxScale = 1.2f;
    /**
     * Pixels scrolled from the position where item 0 is centred. It is kept between 0 and
     * maxOffset.
     */
    private int offset;
    private int itemWidth;
    private int itemHeight;

    public ScrollZoomLayoutManager(Context context, int orientation) {
        horizontal = orientation == RecyclerView.HORIZONTAL;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, every view is recycled and the offset is reset, so new data starts at
        // item 0.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Pre-layout passes are skipped, so no predictive item animations are produced.
        if (state.isPreLayout()) {
            return;
        }
        // Item 0 is measured only to get the common item size, then scrapped so that fill can
        // fetch it again.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);

        // Clamps the offset when the item count shrinks. For example, offset 900 with size 100 and
        // 5 items becomes 400.
        offset = Math.min(offset, maxOffset(state.getItemCount()));
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        // For example, offset 380, delta 50 and 5 items of size 100 give target 400 and consumed
        // 20. Returning less than delta tells RecyclerView that the edge was reached.
        int target = Math.max(0, Math.min(offset + delta, maxOffset(state.getItemCount())));
        int consumed = target - offset;
        offset = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    private int itemSize() {
        // At least 1, so divisions by the size can't divide by zero before the first measurement.
        return Math.max(1, horizontal ? itemWidth : itemHeight);
    }

    private int maxOffset(int count) {
        return Math.max(0, count - 1) * itemSize();
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int space = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
        // The middle of the padded space along the scroll axis. It is at least 1 because it is
        // used as a divisor.
        int centre = Math.max(1, space / 2);
        // The nearest item to the centre. For example, offset 250 with size 100 gives 2.5, which
        // Math.round takes to 3.
        int current = Math.round((float) offset / itemSize());
        // The items that fit in half the space, plus 2 on each side, so items partly on screen are
        // laid out too.
        int reach = centre / itemSize() + 2;
        int first = Math.max(0, current - reach);
        int last = Math.min(count - 1, current + reach);
        // the centred item is added last so it is drawn over its scaled neighbours
        for (int i = first; i < current; i++) {
            layoutItem(recycler, i, centre);
        }
        for (int i = last; i >= current; i--) {
            layoutItem(recycler, i, centre);
        }
        // The scrap list is copied because recycling changes it. The views still scrapped here are
        // items now out of range.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private void layoutItem(RecyclerView.Recycler recycler, int position, int centre) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);

        // Signed pixel distance of this item from the centre. For example, position 3, size 100
        // and offset 250 give 50.
        int distance = position * itemSize() - offset;
        // With distance 50 and centre 200, fraction is 0.25, so the scale is 1.2 - 0.2 × 0.25 =
        // 1.15. At half the space or farther, the scale is 1.
        float fraction = Math.min(1f, Math.abs(distance) / (float) centre);
        float scale = maxScale - (maxScale - 1f) * fraction;
        view.setScaleX(scale);
        view.setScaleY(scale);

        if (horizontal) {
            // Puts the item's middle at centre plus distance on the scroll axis and centres it on
            // the other axis; the vertical branch mirrors this.
            int left = getPaddingLeft() + centre + distance - itemWidth / 2;
            int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
        } else {
            int top = getPaddingTop() + centre + distance - itemHeight / 2;
            int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemWidth) / 2;
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight);
        }
    }
}
