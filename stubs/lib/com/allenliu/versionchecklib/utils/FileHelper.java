// Stands in for the version-check dialog library's file helper (CheckVersionLib FileHelper, not on
// Maven Central): isExternalStorageMounted() tells whether external storage is mounted.
package com.allenliu.versionchecklib.utils;

import android.os.Environment;

public class FileHelper {
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
