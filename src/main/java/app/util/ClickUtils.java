/*
 * Wraps a view's clicks in an Observable and throttles them, so the listener fires at most once
 * per window of the given seconds, with one second by default.
 */
package app.util;

import android.view.View;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public abstract class ClickUtils {
    /**
     * The emitted view is ignored; the listener always receives the view it was registered on.
     */
    private static void invokeClick(final View.OnClickListener clickListener, final View view, View result) {
        clickListener.onClick(view);
    }

    public static void setDebouncedClickListener(
            final View view,
            final View.OnClickListener clickListener) {
        setDebouncedClickListener(view, clickListener, 1);
    }

    public static void setDebouncedClickListener(
            final View view,
            final View.OnClickListener clickListener,
            int seconds) {
        // A null view or listener skips setup, so no click listener is installed at all.
        if (view == null || clickListener == null) {
            return;
        }
        // throttleFirst drops clicks that arrive within the window after one has been delivered.
        Observable
                .create(new ClickDebounceListener(view))
                .throttleFirst(seconds, TimeUnit.SECONDS)
                .subscribe(result -> invokeClick(clickListener, view, result));
    }
}
