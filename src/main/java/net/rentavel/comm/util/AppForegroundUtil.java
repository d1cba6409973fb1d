/*
 * Holds two static values: register stores the class of the given splash activity, and
 * notifyForeground stores the current wall-clock time in milliseconds without reading its activity
 * argument.
 */
package net.rentavel.comm.util;

import android.app.Activity;

/**
 * 记录启动页与回到前台
 */
public abstract class AppForegroundUtil {

    private static Class<? extends Activity> splashClass;
    private static long foregroundTime;

    public static void register(Activity splash) {
        splashClass = splash.getClass();
    }

    public static void notifyForeground(Activity activity) {
        foregroundTime = System.currentTimeMillis();
    }
}
