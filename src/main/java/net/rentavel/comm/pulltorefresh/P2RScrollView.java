/*
 * Scroll view used as the refreshable child of P2RScrollViewCustom, reporting each vertical scroll
 * position to a ScrollListener. Its static helpers take a plain View and act only when it is a
 * P2RScrollViewCustom, returning silently otherwise, so callers can pass a view found by id
 * without casting.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class P2RScrollView extends ScrollView {

	public interface ScrollListener {
		void onScrolled(int y);
	}

	public interface RefreshListener {
		void onRefresh();
	}

	private ScrollListener scrollListener;

	public P2RScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setOnScrollListener(View view, ScrollListener listener) {
		// Goes through getRefreshableView to the inner P2RScrollView, whose instance
		// setOnScrollListener stores the listener.
		if (!(view instanceof P2RScrollViewCustom)) return;
		((P2RScrollViewCustom) view).getRefreshableView().setOnScrollListener(listener);
	}

	public static void setOnRefreshListener(View view, RefreshListener listener) {
		if (!(view instanceof P2RScrollViewCustom)) return;
		((P2RScrollViewCustom) view).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<P2RScrollView>() {
			// Only onPullDownToRefresh() reaches the listener. onPullUpToRefresh() does nothing.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<P2RScrollView> refreshView) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<P2RScrollView> refreshView) {
				listener.onRefresh();
			}
		});
	}

	public void setOnScrollListener(ScrollListener l) {
		this.scrollListener = l;
	}

	public static void finishRefresh(View v) {
		// Ends the refresh state that a pull-down started.
		if (!(v instanceof P2RScrollViewCustom)) return;
		((P2RScrollViewCustom) v).onRefreshComplete();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onScrolled(t);
		}
	}
}
