/*
 * Forces the layout to be square, taking the side length from the width it is offered.
 */
package net.rentavel.comm.ppgv;

import android.widget.RelativeLayout;

/**
 * 正方形布局容器
 */
public class SquareLayout extends RelativeLayout {

     
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so an
        // offered width of 300 yields a 300x300 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // 设置自身宽高都为测量后的宽度
        final int measureSpec = MeasureSpec.makeMeasureSpec(
                	getMeasuredWidth(),
                	MeasureSpec.EXACTLY);
          
        super.onMeasure(measureSpec, measureSpec);
    }

    protected SquareLayout() {
        super(null);
    }
}
