/*
 * Builds a scrolling row of text tabs from a ViewPager adapter's page titles and keeps it in step
 * with the pager. setViewPager rebuilds the tabs and subscribes a page-change listener; swiping
 * updates the selected position and offset that onDraw reads to slide the underline between tabs,
 * while selecting a page recolours the tabs and scrolls the chosen one to the centre. Tapping a
 * tab changes the pager page, and the listener then does the rest.
 */
package com.app.radio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

// Horizontal strip of page titles bound to a ViewPager; the selected tab is underlined and kept in view.
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Only child of the scroll view; holds one TextView per page, in page order.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * Index of the tab the underline starts from; during a swipe it is the left-hand page.
     */
    private int selectedPosition;
    /**
     * 0..1 share of the way from selectedPosition towards the next tab, used while a swipe is in
     * progress.
     */
    private float selectionOffset;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tracks the finger so the underline and scroll follow the swipe continuously, not
            // just when the page settles.
            selectedPosition = position;
            selectionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset and restyles the tabs once a page is chosen.
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width when the tabs are narrower.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; the underline is drawn there, so drawing must be
        // turned on.
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unsubscribes from any earlier pager so it stops moving this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets an empty strip; onDraw and scrollToTab then find no tab
        // and do nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(dp(16), dp(12), dp(16), dp(12));
            // Only changes the page; the listener's onPageSelected then updates this strip.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Syncs the highlight with whatever page the pager already shows.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        selectionOffset = 0f;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.argb(170, 255, 255, 255));
        }
        // Before the first layout the tabs have no positions, so scrolling waits for a posted
        // task; it reads selectedPosition when it runs, so a newer selection wins.
        if (tabStrip.getWidth() > 0) {
            scrollToTab(position, 0f);
        } else {
            post(() -> scrollToTab(selectedPosition, 0f));
        }
        invalidate();
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabStrip.getChildAt(position + 1);
        // Interpolates towards the next tab: tab at x=0, next at x=120, offset 0.25 gives left =
        // 30.
        float left = tab.getLeft() + (next == null ? 0 : positionOffset * (next.getLeft() - tab.getLeft()));
        float width = tab.getWidth() + (next == null ? 0 : positionOffset * (next.getWidth() - tab.getWidth()));
        // Puts the tab's centre at the view's centre; HorizontalScrollView.scrollTo keeps the
        // result inside the scrollable range, so edge tabs stay flush.
        scrollTo((int) (left + width / 2 - getWidth() / 2f), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // Slides both underline edges towards the next tab: left 0 and right 100 with the next tab
        // spanning 100..220 and offset 0.5 give 50..160.
        if (next != null && selectionOffset > 0f) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        // A bar indicatorHeight (3 dp) tall along the bottom edge of the view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private int dp(int value) {
        // Turns density-independent pixels into whole pixels, truncating: 3 dp at density 2.75
        // gives 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
