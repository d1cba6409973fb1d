/*
 * Abstract application base that subclasses configure through abstract hooks for keys, flavor,
 * success code and HTTP handlers. onCreate first installs an activity lifecycle listener, then
 * sets up the shared HTTP client, analytics and status bar helpers from those hooks. The listener
 * tracks the last resumed activity and a foreground flag, and reports a return to the foreground
 * when an activity resumes after the tracked activity has stopped.
 */
package net.rentavel.comm.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import net.rentavel.comm.bar.StatusBarUtil;
import net.rentavel.comm.util.AnalyticsUtil;
import net.rentavel.comm.util.AppForegroundUtil;
import app.http.ApiClient;

public abstract class BaseApplication extends Application {
    private Activity currentActivity;
    /**
     * Starts true, so the first launch is not reported as a return to the foreground.
     */
    private boolean onForeground = true;

    protected abstract ApiClient.SessionHandler getAutoFailHandler();
    protected abstract String getBuglyKey();
    protected abstract String getFlavor();
    protected abstract int getSuccessCode();
    protected abstract ApiClient.TokenProvider getTokenGetter();
    protected abstract String getUmengAppKey();
    protected abstract ApiClient.ConfigProvider getUrlHandler();
    protected abstract boolean isDebug();
    protected abstract boolean isOnline();
    protected boolean isStatusBarEnable(){
        return true;
    }
    /**
     * Returns 0 for a null context; otherwise the application object must be a BaseApplication, or
     * the cast throws ClassCastException.
     */
    public static int getSuccCode(Context context) {
        if (context == null) {
            return 0;
        } else {
            return ((BaseApplication) context.getApplicationContext()).getSuccessCode();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
            @Override
            public void onActivityStarted(Activity activity) {

            }
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                if (!onForeground) {
                    AppForegroundUtil.notifyForeground(activity);
                    onForeground = true;
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {

            }
            @Override
            public void onActivityStopped(Activity activity) {
                // Only the stop of the tracked activity counts. When A opens B, B resumes before A
                // stops, so currentActivity is already B and the app stays in the foreground.
                // Pressing Home then stops B and clears the flag, and resuming B later calls
                // notifyForeground.
                if (currentActivity == activity) {
                    onForeground = false;
                    currentActivity = null;
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        ApiClient.init(getUrlHandler(), getAutoFailHandler(), getTokenGetter(), isDebug());
        // Analytics starts only in a build that is both non-debug and online, using the analytics
        // key and flavor hooks.
        if (!isDebug() && isOnline()) {
            AnalyticsUtil.init(this, getUmengAppKey(), getFlavor());
        }
        if (isStatusBarEnable()) {
            StatusBarUtil.init();
        }
    }
}
