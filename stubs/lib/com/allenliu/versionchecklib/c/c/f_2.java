// Stands in for the version-check dialog library's request listener (AllenVersionChecker, not on
// Maven Central): a() turns the response body into dialog data (or null), b() reports a failure.
package com.allenliu.versionchecklib.c.c;

import com.allenliu.versionchecklib.c.b.b_2;
import com.allenliu.versionchecklib.c.b.e_2;

public interface f_2 {
    e_2 a(b_2 builder, String result);

    void b(String message);
}
