/*
 * A LinearLayout that reserves room for the status bar in one of two modes, chosen by its use_type
 * attribute. In mode 0 the view itself is measured exactly as tall as the status bar, as a blank
 * spacer. In mode 1 it measures normally but adds a top padding of that height so its content
 * starts below the bar.
 */
package net.rentavel.comm.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.rentavel.comm.R;

/**
 * 留出状态栏高度的补充
 */

public class StatusBarHeightView extends LinearLayout {

    /**
     * Stays 0 when StatusBarUtil reports no support or the system dimension cannot be found.
     */
    private int statusBarHeight;

    /**
     * 0 means spacer mode and 1 means top-padding mode; it is 0 when no attributes are given.
     */
    private int useType;

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStatusBarHeight(attrs);
    }

    private void initStatusBarHeight(AttributeSet attrs) {
        if (StatusBarUtil.isSupported()) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            statusBarHeight = 0;
        }

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            useType = a.getInt(R.styleable.StatusBarHeightView_use_type, 0);
            a.recycle();
        }

        if(useType == 1) {
            // Only the top padding is replaced; the left, right and bottom padding are kept.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (useType ==0)
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
