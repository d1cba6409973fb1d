/*
 * Hosts a WebView that loads the URL supplied by its activity, resolved through
 * ApiClient.resolveUrl, and connects the page to the host activity. Page titles go to a
 * WebActivity host. A title that looks like an error swaps in a blank page and an error dialog
 * whose retry reloads the URL. Links starting with "tel:" open a call dialog instead of
 * navigating. Page script reaches native code through the JSMethod.htmlNative bridge, which
 * forwards each message on the UI thread to an activity that implements JsMessageListener. The
 * webView field is set only in onViewCreated.
 */
package net.rentavel.comm.web;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseFragment;

import net.rentavel.comm.util.StringUtil;

import app.http.ApiClient;

public class WebFragment extends BaseFragment {
    private WebView webView;

    public interface JsMessageListener {
        void onJsMessage(String str);
    }

    public interface UrlProvider {
        String getUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProgressBar progressBar = view.findViewById(R.id.pb);
        this.webView = view.findViewById(R.id.wv);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Pages are always fetched from the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches this fragment as window.JSMethod. Only methods marked
        // @JavascriptInterface, here htmlNative, can be called.
        this.webView.addJavascriptInterface(this, "JSMethod");
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // Confirming at once and returning true suppresses the alert dialog and lets the
                // page script continue.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // The bar is hidden only at 100 percent.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                FragmentActivity activity = WebFragment.this.getActivity();
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).setPageTitle(title);
                }
                // An error page title counts as a failed load
                if (title.contains("404") || title.contains("500") || title.contains("Error")
                        || title.contains("网页无法打开")
                        || title.contains("找不到网页")) {
                    WebFragment.this.reloadAfterError();
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                if (WebFragment.this.handleTelLink(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebFragment.this.handleTelLink(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling means a page with any certificate error does not load.
                handler.cancel();
            }
        });
        loadCurrentUrl();
    }

    /**
     * Does nothing when the activity is not a UrlProvider or gives an empty URL. It also serves as
     * the error dialog's retry action.
     */
    private void loadCurrentUrl() {
        FragmentActivity activity = getActivity();
        if (activity instanceof UrlProvider) {
            String url = ((UrlProvider) activity).getUrl();
            if (!StringUtil.isEmpty(url)) {
                this.webView.loadUrl(ApiClient.resolveUrl(url));
            }
        }
    }

    public boolean goBack() {
        // Returns false before the view exists or when there is no history. A true result means
        // one step back was taken.
        if (webView == null || !webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    private void reloadAfterError() {
        // The blank page replaces the error page behind the dialog. Retry reads the URL from the
        // activity again.
        this.webView.loadUrl("about:blank");
        showErrorDialog(() -> WebFragment.this.loadCurrentUrl());
    }

    @JavascriptInterface
    public void htmlNative(String json) {
        // Bridge methods run on a WebView background thread, so the dispatch is posted to the UI
        // thread. A message is dropped when the fragment is detached or the activity is not a
        // JsMessageListener.
        FragmentActivity activity = getActivity();
        if (activity instanceof JsMessageListener) {
            activity.runOnUiThread(() -> dispatchJsMessage(activity, json));
        }
    }

    private static void dispatchJsMessage(FragmentActivity activity, String json) {
        ((JsMessageListener) activity).onJsMessage(json);
    }

    public boolean handleTelLink(String url) {
        // Returns true for every tel: URL, even one with an empty number, so the link is never
        // loaded. For example, "tel: 555 " is trimmed to "555" and shown in the call dialog.
        if (url == null) {
            return false;
        }
        if (!url.startsWith("tel:")) {
            return false;
        }
        String tel = url.substring("tel:".length()).trim();
        if (!StringUtil.isEmpty(tel)) {
            showCallDialog(tel);
        }
        return true;
    }
}
