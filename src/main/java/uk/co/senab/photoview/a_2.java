package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Class which holds View utility methods.
 */
public class a_2 {

    /**
     * @param action the action from a MotionEvent
     * @return 2nd byte of the action
     */
    public static int a(int action) {
        return b(action);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int b(int action) {
        // Extracts the pointer-index byte of the action. For example, 0x0105 gives 1.
        return ((action & 0xff00) >> 8);
    }

    /**
     * 具备兼容性的响应延迟执行的方法，最大限度使用
     * {@link View#postOnAnimation(Runnable)}
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void c(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            d(view, runnable);
        } else {
            // 16ms is about one frame at 60 Hz. It serves as the fallback where postOnAnimation is
            // not available.
            view.postDelayed(runnable, 16L);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void d(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
