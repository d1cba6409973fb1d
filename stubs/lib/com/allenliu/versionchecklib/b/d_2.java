// Stands in for the version-check dialog library's storage helper (AllenVersionChecker, not on
// Maven Central): a() tells whether external storage is mounted.
package com.allenliu.versionchecklib.b;

import android.os.Environment;

public class d_2 {
    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
