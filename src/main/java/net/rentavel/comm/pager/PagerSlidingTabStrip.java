/*
 * Horizontal strip of equal-width title TextViews, one per adapter page, with an indicator bar
 * that onDraw paints beneath them. setViewPager subscribes to the pager: scroll callbacks store
 * position and fraction and redraw so the bar slides, and selection callbacks recolour the titles.
 * notifyDataSetChanged rebuilds every tab from the adapter and has to run after the pager has one;
 * Pager calls it again on reload. pager is set only by setViewPager, which must come before any
 * other method.
 */
package net.rentavel.comm.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;

/**
 * One title per page of the ViewPager, equal widths; the current one is coloured and underlined by
 * an indicator that follows the scroll.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; fillViewport lets it span the full width so weight-1 tabs
     * share it evenly.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Null until setViewPager; notifyDataSetChanged and updateTabColors dereference it.
     */
    private ViewPager pager;
    private int indicatorHeight = DisplayUtil.dp2px(2);
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition toward the next page.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; clearing willNotDraw lets the indicator be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.primary));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling halfway from page 1 toward page 2 reports position 1 and offset 0.5;
                // dragging back from 2 to 1 also reports position 1 with the offset counting down.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip is emptied and no tabs are built.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            final int position = i;
            // A tap switches the pager, whose onPageSelected then recolours the titles.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 splits the width evenly, e.g. three tabs in 900 px get 300 px
            // each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // After a rebuild no scroll is in progress, so the indicator snaps to the current item.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabColors();
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        // Height in pixels; the bar is drawn upward from the bottom edge.
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    private void updateTabColors() {
        int current = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Uses the pager's current item rather than a passed position, so it also works from
            // notifyDataSetChanged.
            int color = i == current ? R.color.primary : R.color.dark_gray;
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(getResources().getColor(color));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // After the list shrinks, currentPosition can point past the last tab; returning avoids
        // getChildAt giving null.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between two pages the indicator moves by the scrolled share of the next tab.
        if (currentOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // With tab 0 at 0..300, tab 1 at 300..600 and offset 0.25, the bar spans 75..375.
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        // Drawn in the scroll view's content coordinates, so it moves along with scrolled tabs.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
