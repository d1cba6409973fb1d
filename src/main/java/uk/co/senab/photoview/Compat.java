/*
 * Static helpers. One pulls the pointer index out of a MotionEvent action value. The other posts a
 * runnable for the next animation frame: it uses postOnAnimation from API 16 and a 16 ms delayed
 * post below that.
 */
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Class which holds View utility methods.
 */
public class Compat {

    /**
     * @param action the action from a MotionEvent
     * @return 2nd byte of the action
     */
    public static int getPointerIndex(int action) {
        // Always delegates to the Honeycomb variant and makes no version check.
        return getPointerIndexHoneyComb(action);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int getPointerIndexHoneyComb(int action) {
        // Extracts the pointer-index byte of the action. For example, 0x0105 gives 1.
        return ((action & 0xff00) >> 8);
    }

    /**
     * 具备兼容性的响应延迟执行的方法，最大限度使用
     * {@link View#postOnAnimation(Runnable)}
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimationJellyBean(view, runnable);
        } else {
            // 16ms is about one frame at 60 Hz. It serves as the fallback where postOnAnimation is
            // not available.
            view.postDelayed(runnable, 16L);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimationJellyBean(View view, Runnable runnable) {
        // The runnable runs when the view's next animation frame is drawn.
        view.postOnAnimation(runnable);
    }

}
