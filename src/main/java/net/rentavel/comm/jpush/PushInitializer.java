/*
 * Thin wrapper over JPush: init sets debug mode and then starts the SDK, and getPushToken returns
 * the JPush registration ID for this device.
 */
package net.rentavel.comm.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送初始化
 */
public abstract class PushInitializer {

    public static void init(Context context, boolean debug) {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(context);
    }

    public static String getPushToken(Context context) {
        return JPushInterface.getRegistrationID(context);
    }
}
