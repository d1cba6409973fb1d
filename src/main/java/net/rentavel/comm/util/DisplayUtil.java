/*
 * Assorted static helpers for screen metrics, text width, app version, notification and location
 * settings, the soft keyboard, view size and toasts. Most wrap their platform call in try/catch
 * and return a fallback such as 0, true or the cached value instead of throwing. Screen size and
 * dp conversion use Resources.getSystem, so they need no Context and reflect the default display
 * metrics.
 */
package net.rentavel.comm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import app.util.ToastUtils;

public abstract class DisplayUtil
{

    public static int getScreenWidth() {
        try {
            // 0 only when the lookup throws.
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        catch (Exception ex){
            return 0;
        }
    }

    public static int getScreenHeight(){
        try
        {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    public static int dp2px(float dp){
        try {
            // Rounds to the nearest pixel: density 2.75 and 6 dp give 16.5 + 0.5, so 17.
            return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
        }
        catch(Exception ex){
            return 0;
        }
    }

    public static float measureText(Paint paint, String text){
        if(paint == null){
            return 0;
        }
        // A null paint or empty text gives 0 without measuring.
        if(StringUtil.isEmpty(text)) {
            return 0;
        }
        try {
            return paint.measureText(text);
        }
        catch(Exception ex){
            return 0;
        }
    }

    /**
     * Cached after the first successful lookup; a failure returns the null cache and the next call
     * tries again.
     */
    private static String versionName;
    public static String getVersionName(Context context){
        try {
            if(StringUtil.isEmpty(versionName)){
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            return versionName;
        }
        catch(Exception ex){
            return versionName;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        catch(Exception ex) {
            // When the check throws, notifications are treated as enabled.
            return true;
        }
    }

    public static void hideKeyboard(Context context) {
        try {
            // Contexts other than an Activity are ignored, and without a focused view there is no
            // window token to hide the keyboard from.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                View view = activity.getCurrentFocus();
                if (view == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Uses the given view's own window token, so no Activity context or focused view is needed.
     */
    public static void hideKeyboard(View view){
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception ignored) {}
    }

    //检测GPS是否打开
    public static boolean isLocationEnabled(Context context) {
        try
        {
            // Any mode other than off counts as enabled, e.g. a battery-saving mode; a missing
            // setting gives false.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置view高度
     */
    public static void setViewHeight(View view, int height)
    {
        // The view must already have layout params, e.g. from being added to a parent; otherwise
        // this throws a NullPointerException.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setViewWidth(View view, int width)
    {
        // Same precondition as setViewHeight: the view needs layout params before this call.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public static void showToast(Context context, String text){
        try {
            // Any exception from the toast call is swallowed, so a failure shows nothing and
            // reports nothing.
            ToastUtils.showToast(context, text);
        }
        catch(Exception ex) {
            //nothing
        }
    }

}
