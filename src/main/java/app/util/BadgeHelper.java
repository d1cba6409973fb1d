package app.util;

import android.content.Context;

import badge.BadgeUtils;
import cn.jpush.android.api.JPushInterface;

public abstract class BadgeHelper {
    /**
     * A process-wide counter that is not persisted; it restarts at 0 when the process starts.
     */
    private static int badgeCount = 0;

    public static void incrementBadge(Context context) {
        BadgeUtils.setBadgeCount(context, ++badgeCount);
    }

    public static void clearBadge(Context context) {
        // With a count of 0, neither the badge nor the push notifications are cleared.
        if (badgeCount==0) {
            return;
        }
        badgeCount = 0;
        BadgeUtils.removeBadge(context);
        JPushInterface.clearAllNotifications(context);
    }
}
