/*
 * Builds one centred TextView per adapter page inside a LinearLayout that scrolls sideways, and
 * draws the indicator itself in onDraw. setViewPager must come first, since every other public
 * method reads viewPager. The pager's callbacks write currentTab and currentPositionOffset, which
 * scrollToCurrentTab and onDraw then read to place the row and the indicator. Text colours change
 * only in updateTabSelection, so they follow selected pages, not the swipe in progress.
 */
package com.syveria.smartmirror.customview.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs over a ViewPager: one tab per page, titled with the adapter's page title. A tap on
 * a tab turns the pager to that page, and an indicator line under the tabs follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xFF00A2FF;
    private static final int UNSELECTED_COLOR = 0xFF999999;

    /**
     * Child i is the tab for page i; updateTabSelection casts every child to TextView, so only
     * tabs belong in it.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int currentTab;
    private float currentPositionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // When the tabs are narrower than the view, the container is stretched to the view's width
        // and the tabs' weight of 1 shares out the spare space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator would then never be drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorHeight = dp(2);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unhooks the previous pager so it stops moving this row.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(dp(16), 0, dp(16), 0);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, true));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Resyncs with the pager, since rebuilt tabs get no page callback until the next swipe.
        currentTab = viewPager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabSelection();
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * setCurrentTab with or without the pager's smooth scroll.
     */
    public void setCurrentTab(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the swipe, and positionOffset (0 to 1) is how far
        // the swipe has moved toward position + 1.
        currentTab = position;
        currentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Colours change here only, so they switch once the pager settles on a page.
        updateTabSelection();
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    /**
     * Keeps the current tab in the middle of the row where the row is wider than the view.
     */
    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // The scroll target puts the tab's middle, moved on by the swipe fraction, at the
            // view's middle: left 400, width 200, offset 0.5, view 600 gives 400 + 100 + 100 - 300
            // = 300, clamped by HorizontalScrollView to its scrollable range.
            int offset = (int) (currentPositionOffset * tab.getWidth());
            scrollTo(tab.getLeft() + offset + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Slides both edges toward the next tab: current 0 to 100, next 100 to 250, offset 0.4
        // gives 40 to 160.
        if (currentPositionOffset > 0 && next != null) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // Drawn in content coordinates, so the line scrolls with the tabs and sits along the
        // bottom indicatorHeight pixels.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private int dp(float value) {
        // Converts dp to pixels at the screen density and truncates; at density 2, dp(16) is 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
