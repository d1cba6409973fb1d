// Stands in for the version-check dialog library's entry point (AllenVersionChecker, not on
// Maven Central): c() is the shared instance, d() starts a version request builder.
package com.allenliu.versionchecklib.c;

import com.allenliu.versionchecklib.c.b.b_2;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public b_2 d() {
        return new b_2();
    }
}
