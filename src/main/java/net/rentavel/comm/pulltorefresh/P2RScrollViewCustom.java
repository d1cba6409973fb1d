/*
 * Pull-to-refresh wrapper around a P2RScrollView, always vertical, that uses
 * AnimationLoadingLayout for its indicators. The two readiness checks tell the base class when a
 * pull may begin at the top or bottom edge.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class P2RScrollViewCustom extends PullToRefreshBase<P2RScrollView> {

	public P2RScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	@Override
	protected P2RScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new P2RScrollView(context, attrs);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
		return new AnimationLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View scrollViewChild = scrollView.getChildAt(0);
		if (null != scrollViewChild) {
			// Compares against this wrapper's height; e.g. a 2000px child in an 800px-tall wrapper
			// is ready from scrollY 1200. Without a child it is never ready.
			if (scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Only an exact zero counts as the top.
		return getRefreshableView().getScrollY() == 0;
	}

}
