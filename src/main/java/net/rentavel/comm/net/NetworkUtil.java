/*
 * Combines two checks from other utilities: the device location setting must not be off and either
 * fine or coarse location permission must be granted.
 */
package net.rentavel.comm.net;

import android.content.Context;

import net.rentavel.comm.permission.PermissionUtil;
import net.rentavel.comm.util.DisplayUtil;

/**
 * 定位是否可用：定位已开启且已授权
 */
public abstract class NetworkUtil {

    public static boolean isAvailable(Context context) {
        return DisplayUtil.isLocationEnabled(context) && PermissionUtil.hasLocationPermission(context);
    }
}
