// Stands in for the version-check dialog library's request listener (CheckVersionLib
// RequestVersionListener, not on Maven Central): onRequestVersionSuccess() turns the response body
// into dialog data (or null), onRequestVersionFailure() reports a failure.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result);

    void onRequestVersionFailure(String message);
}
