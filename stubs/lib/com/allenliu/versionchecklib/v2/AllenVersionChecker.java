// Stands in for the version-check dialog library's entry point (CheckVersionLib AllenVersionChecker,
// not on Maven Central): getInstance() is the shared instance, requestVersion() starts a version
// request builder.
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.RequestVersionBuilder;

public class AllenVersionChecker {
    private static final AllenVersionChecker instance = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return instance;
    }

    public RequestVersionBuilder requestVersion() {
        return new RequestVersionBuilder();
    }
}
