/*
 * Pull-to-refresh list that draws its indicators with AnimationLoadingLayout and reports its own
 * vertical scroll offset to a PullPositionListener on every scroll change.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class P2RListViewCustom extends PullToRefreshListView {
	
	public P2RListViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		return new AnimationLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is this wrapper's own scroll offset, not the list's; nothing is reported while no
		// listener is set.
		if (null!=onPullListener) onPullListener.onPulled(t);
	}

	public void setOnPullListener(P2RListView.PullPositionListener onPullListener) {
		this.onPullListener = onPullListener;
	}

	public P2RListView.PullPositionListener onPullListener;
}
