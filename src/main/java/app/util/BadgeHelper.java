/*
 * Tracks a static badge count shown on the app icon; clearing also dismisses all push
 * notifications.
 */
package app.util;

import android.content.Context;

import badge.BadgeUtils;
import cn.jpush.android.api.JPushInterface;

public abstract class BadgeHelper {
    private static int badgeCount = 0;

    public static void incrementBadge(Context context) {
        // Pre-increment, so the first call after clearing shows 1.
        BadgeUtils.setBadgeCount(context, ++badgeCount);
    }

    public static void clearBadge(Context context) {
        badgeCount = 0;
        BadgeUtils.removeBadge(context);
        JPushInterface.clearAllNotifications(context);
    }
}
