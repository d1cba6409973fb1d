/*
 * Robolectric tests for WebActivity and the WebFragment bridge inside it. The shadow WebView only
 * records calls and loads nothing, so receivePage fetches the page from the test server itself and
 * passes its title to the chrome client, and callBridge calls the "JSMethod" interface the way a
 * page script would. The tests follow a page opened from the launch ad and one opened from the
 * About screen. They drive the bridge acts msg, showBigPic, back and serviceScope, a tel: link, a
 * link inside the page, going back through history and retrying an error page. They then check the
 * title bar, the loaded URLs, toasts, started Intents and the activity's result.
 */
package net.rentavel.dkxy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.rentavel.comm.R;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.web.WebFragment;
import net.rentavel.comm.zoom.PictureScanActivity;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.front.LaunchActivity;
import net.rentavel.dkxy.ui.mine.AboutActivity;

public class WebActivityTest extends StandInTest {

    /** Plays the WebView: fetches the page from the stand-in and hands its title to the chrome client. */
    static void receivePage(WebView wv, String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Error responses are read from the error stream, so a page answered with a status of 400
        // or more still yields its HTML and title.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // With DOTALL the pattern spans lines and keeps only the text between <title> and
        // </title>: "<html><title>活动</title></html>" gives "活动". If the page has no title tag,
        // nothing matches and the whole HTML is passed on unchanged.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
    }

    /** Plays the page's script: it calls the bridge on the WebView's own thread. */
    static void callBridge(WebView wv, String json) throws Exception {
        // The object registered under "JSMethod" is the WebFragment itself, which is why the cast
        // holds.
        WebFragment bridge = (WebFragment) shadowOf(wv).getJavascriptInterface("JSMethod");
        Thread page = new Thread(() -> bridge.htmlNative(json));
        page.start();
        // join makes sure htmlNative has returned, so all the work it posted to the main looper is
        // queued before idle runs it.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(Activity activity) {
        // The title TextView is looked up inside the "head" view, not across the whole activity.
        return ((TextView) activity.findViewById(R.id.head).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void adPageByUrlRunsTheBridge() throws Exception {
        String url = server.baseUrl() + "dkapi/common/docs?type=ad";
        // LaunchActivity gets the ad picture and the page URL as extras; a click on its image view
        // "iv" should start WebActivity with that URL.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent()
                .putExtra("pic", server.fileUrl(server.common.adPic.id)).putExtra("url", url)).setup().get();
        launch.findViewById(net.rentavel.dkxy.R.id.iv).performClick();
        Activity web = Robolectric.buildActivity(WebActivity.class, nextStarted(launch)).setup().get();
        WebView wv = web.findViewById(R.id.wv);
        // The WebView is asked to load the ad URL exactly as it was passed in.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        receivePage(wv, url);
        assertEquals("活动", title(web));

        // The "msg" act shows data.msg as a toast.
        callBridge(wv, "{\"act\":\"msg\",\"data\":{\"msg\":\"报名成功\"}}");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // For "showBigPic", the pics array reaches PictureScanActivity as a comma-joined
        // "image_path", and data.index arrives as "current_index", the same extras the picture
        // widgets use.
        callBridge(wv, "{\"act\":\"showBigPic\",\"data\":{\"index\":1,\"pics\":[\"" + url + "\",\"" + server.fileUrl(1) + "\"]}}");
        Intent big = nextStarted(web);
        assertEquals(PictureScanActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(url + "," + server.fileUrl(1), big.getStringExtra("image_path"));
        assertEquals(1, big.getIntExtra("current_index", -1));

        // true means the WebView does not load the tel: link itself; the number then shows up as
        // text somewhere in the window.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4000000000"));
        assertTrue(texts(web.getWindow().getDecorView()).contains("4000000000"));
        // The "back" act finishes the activity with RESULT_OK.
        callBridge(wv, "{\"act\":\"back\"}");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void namedPageKeepsItsNameGoesBackAndReturnsScope() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Tapping "agree" on the About screen should open the user agreement page.
        about.findViewById(net.rentavel.dkxy.R.id.agree).performClick();
        Activity web = Robolectric.buildActivity(WebActivity.class, nextStarted(about)).setup().get();
        WebView wv = web.findViewById(R.id.wv);
        ShadowWebView page = shadowOf(wv);
        assertEquals(server.baseUrl() + "dkapi/common/docs?type=userAgreement", page.getLastLoadedUrl());
        // The shadow keeps no history on its own, so the test pushes each load itself; two entries
        // are what let back go back instead of finishing.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        // a link inside the page: the WebView follows it, the name stays the title
        String link = server.baseUrl() + "dkapi/common/docs?type=privacyPolicy";
        // false means the WebView follows the link itself rather than the app taking it over.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(wv, link));
        // shouldOverrideUrlLoading does not load anything, so the test loads the link as a real
        // WebView would.
        wv.loadUrl(link);
        page.pushEntryToHistory(link);
        receivePage(wv, link);
        // The privacy page's own title arrives, but a page opened under a name keeps "用户协议" in the
        // title bar.
        assertEquals("用户协议", title(web));

        web.onBackPressed();
        // With history behind it, back calls goBack once and leaves the activity open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // "serviceScope" finishes with RESULT_OK and returns data, here the string "1,2", as the
        // "data" extra of the result Intent.
        callBridge(wv, "{\"act\":\"serviceScope\",\"data\":\"1,2\"}");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("1,2", shadowOf(web).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void errorPageClearsAndOffersRetry() throws Exception {
        // The docs request with type=none is the page this test treats as failing.
        String url = server.baseUrl() + "dkapi/common/docs?type=none";
        Activity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView wv = web.findViewById(R.id.wv);
        receivePage(wv, url);
        // After that page is received, the WebView was last told to load about:blank, which clears
        // the failed page.
        assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
        web.findViewById(R.id.error_dialog_button).performClick();
        // The retry button loads the original URL again.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
    }
}
