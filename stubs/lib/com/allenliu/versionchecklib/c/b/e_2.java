// Stands in for the version-check dialog library's dialog data (AllenVersionChecker UIData, not
// on Maven Central): title g(), content e(), download url f().
package com.allenliu.versionchecklib.c.b;

public class e_2 {
    String title;
    String content;
    String downloadUrl;

    public static e_2 a() {
        return new e_2();
    }

    public e_2 g(String title) {
        this.title = title;
        return this;
    }

    public e_2 e(String content) {
        this.content = content;
        return this;
    }

    public e_2 f(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }
}
