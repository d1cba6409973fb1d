/*
 * ScrollView that reports each new vertical scroll offset to at most one listener.
 */
package net.rentavel.comm.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // No listener is set by default. Setting a new one replaces the old one, and passing null
        // stops the callbacks.
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(y);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
