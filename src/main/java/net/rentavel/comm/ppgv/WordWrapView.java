/*
 * Places children from left to right and wraps them onto a new row when the running width reaches
 * the content width. onMeasure and onLayout repeat the same row-breaking pass over visible
 * children, so they must stay in step. onMeasure fixes each child's width, clamped or widened for
 * two-per-row mode, and sums the row heights. onLayout then positions the children from those
 * sizes. Each row's height comes from its first child.
 */
package net.rentavel.comm.ppgv;

import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的流式布局
 */
public class WordWrapView extends ViewGroup {

	/**
	 * 单个单元间水平间距
	 */
	private float spacingX;
	/**
	 * 单个单元间垂直间距
	 */
	private float spacingY ;

	/** 是否按每行2个模块宽度来布局*/
	private boolean rowTwoItem ;

	/** 限定的最大行数，-1 为不限*/
	private int maxLines = -1;

	/**
	 * Takes effect on the next measure and layout pass; nothing is requested here.
	 */
	public void setRowTwoItem(boolean rowTwoItem) {
		this.rowTwoItem = rowTwoItem;
	}

	protected WordWrapView() {
		super(null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int row = 1;// 第几行
        int tempLeft = 0; // 当前行行已有项宽度总和
        int tempHeigth =0; //总行高
        int tempViewWidth, tempViewHeight;

        // 布局工作区宽度（显示区域 - padding)
        int width = r - l - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (   child.getVisibility() == View.GONE ) {
                continue;
            }

            tempViewWidth = child.getMeasuredWidth();
            tempViewHeight = child.getMeasuredHeight();


            //把模块宽度限定在显示区域宽度值之内
            if( tempViewWidth > width ){
            	tempViewWidth = width ;
            }


            // 可显示一行2个模块的最大宽度值
            int max =width / 2 - (int)(spacingX) ;

            // 把显示列表中的模块按每行最多2个来显示
            if( rowTwoItem){
                // Two-per-row mode widens narrow items to max. Example: width 300 and spacingX 10
                // give max 140, so a 100-wide item becomes 140.
                tempViewWidth = Math.max( max, tempViewWidth );
			}

			// A row breaks unless this is the first child, or the running total with spacing stays
			// below width and, in two-per-row mode, the item is exactly max. Example: width 300,
			// spacingX 10 and items 120 wide give 120, then 250 on the same row, then 380, which
			// wraps and starts the new row at 120.
			tempLeft += tempViewWidth;
			if( i != 0 )
                tempLeft += spacingX; // 把模块间的水平间距值累加

            // 如果剩余空间不足以显示完模块或者可显示一行2个模块，则换行显示
            // 第一个模块总在第一行，即使占满整行
            if (i == 0 || (tempLeft < width ) && ( ! rowTwoItem || tempViewWidth == max) ) {
                //未换行
                if( i == 0 ){
                    tempHeigth += tempViewHeight ;
				}
            } else {
                //换行
                row++;
                tempHeigth +=  tempViewHeight ;

                //模块重新起始的最左值
                tempLeft = tempViewWidth;
			}

			// Children past maxLines get no layout call in this pass.
			if( maxLines > -1 && row > maxLines  ){
				return;
			}

			//重新按一行为一个高度，一行的模块可能有多个
			int rowBottom = (int) (tempHeigth + (row - 1) * spacingY); //垂直增加间距值
			// rowBottom is the bottom of the row's first child; later children align their bottoms
			// to it, so a taller child extends upward.
			child.layout(tempLeft - tempViewWidth + getPaddingLeft(), rowBottom
					- tempViewHeight + getPaddingTop(), tempLeft
					+ getPaddingLeft(), rowBottom + getPaddingTop());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// 工作区实际尺寸
		int width = widthSize - getPaddingLeft() - getPaddingRight();

		final int count = getChildCount();

		int tempTop = 0; // 当前列上部起点
		int tempLeft = 0; // 当前行行已有项宽度总和
		int totalHeight = 0; // 含行间距的总高度
		int row = 1;// 第几行

		int tempViewWidth, tempViewHeight;

		for (int index = 0; index < count; index++) {
			final View v = getChildAt(index);
			if ( v.getVisibility() == View.GONE ){
				continue;
			}

			// 在父窗体的限定下，测量子窗体所占的高宽尺寸
			measureChild(v, widthMeasureSpec, heightMeasureSpec);

			// 获取子窗体计算后的高宽
			tempViewWidth = v.getMeasuredWidth();
			tempViewHeight = v.getMeasuredHeight();

			//把模块宽度限定在显示区域宽度值之内
			if( tempViewWidth > width ){
				tempViewWidth = width ;
			}

			// 可显示一行2个模块的最大宽度值
			int max =width / 2 - (int)(spacingX) ;

			// 把显示列表中的模块按每行最多2个来显示
			if( rowTwoItem){
				tempViewWidth = Math.max( max, tempViewWidth );
			}

			tempLeft += tempViewWidth;
			if (index != 0)
				tempLeft += spacingX; // 把模块间的水平间距值累加

			// 如果剩余空间不足以显示完模块或者可显示一行2个模块，则换行显示
			// 第一个模块总在第一行，即使占满整行
			if (index == 0 || (tempLeft < width ) && ( ! rowTwoItem || tempViewWidth == max) ) {
				//未换行
				if( index == 0 ){
					tempTop = tempViewHeight ;
				}
			} else {
				row++;
				tempTop += tempViewHeight;
				tempLeft = tempViewWidth;
			}

			if( maxLines > -1 && row > maxLines  ){
				break;
			}

			totalHeight = (int) (tempTop + (row - 1) * spacingY); // 垂直方向总高度值增加行间距值

			// Measuring again at exact size makes getMeasuredWidth in onLayout return the clamped
			// or widened width.
			v.measure(
					MeasureSpec.makeMeasureSpec(tempViewWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(tempViewHeight,
							MeasureSpec.EXACTLY));
		}
		// Width is the offered spec size whatever its mode; height covers the rows up to maxLines,
		// plus vertical padding.
		setMeasuredDimension(widthSize, totalHeight
				+ getPaddingTop() + getPaddingBottom());
	}


	public void setOnGetMaxChildCountListener(
			OnGetMaxChildCountListener onGetMaxChildCountListener) {
	}

	/**
	 * 设置最大行数，会立即触发布局的重绘
	 */

	public void setMaxLines(int maxLines) {
		// Any negative value means no limit; 0 lays nothing out and measures only the padding,
		// because the first child already counts as row 1.
		this.maxLines = maxLines;

		//重绘
		requestLayout();
		invalidate();
	}


	public interface OnGetMaxChildCountListener {
	}
}
