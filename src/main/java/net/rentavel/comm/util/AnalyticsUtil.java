/*
 * init accepts a context, an app key and a channel and does nothing with them.
 */
package net.rentavel.comm.util;

import android.content.Context;

/**
 * 统计：未接入统计 SDK，不做任何事
 */
public abstract class AnalyticsUtil {

    public static void init(Context context, String appKey, String channel) {
    }
}
