/*
 * Static wrappers around the support library's permission check and request calls.
 */
package net.rentavel.comm.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限
 */
public abstract class PermissionUtil {

    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough, so a coarse-only grant also returns true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Uses request code 1; the result arrives in the activity's onRequestPermissionsResult
        // with that code.
        requestPermissions(activity, permissions, 1);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
