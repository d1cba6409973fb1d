/*
 * Tests the project detail screen. It covers applying with a price chosen on the ruler and then
 * cancelling, the distance prompt for a far project, the service, pay-rule, call and share links,
 * and the loading dialog when requests cannot reach a server. open builds the screen for a project
 * id and waits for its content. draw and drag work the ruler the way rendering and a finger would.
 * Server state links the steps: the application appears with the chosen price and is gone after
 * cancelling.
 */
package net.rentavel.dkxy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.home.DetailActivity;

public class ProjectDetailTest extends StandInTest {

    static DetailActivity open(int id) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        settle(200);
        return detail;
    }

    static void confirm(Activity activity, String text) {
        assertTrue(texts(activity.getWindow().getDecorView()).contains(text));
        // Hands over to the one-argument confirm only after the text is found, so a wrong dialog
        // fails here instead of being accepted.
        confirm(activity);
    }

    static void draw(View view) {
        // A 10 × 10 bitmap is enough to run the view's drawing code; the drawn pixels are never
        // read.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    /** Drags the price ruler left by dx px, as a finger would. */
    static void drag(View ruler, int dx) {
        // For dx 100, the finger goes down at x 200, is at x 100 after 500 ms and lifts there
        // after 1000 ms; the ruler is drawn before, during and after the drag.
        long t = SystemClock.uptimeMillis();
        draw(ruler);
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 200 - dx, 10, 0));
        draw(ruler);
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200 - dx, 10, 0));
        draw(ruler);
    }

    @Test
    public void showsProjectAppliesWithRulerPriceAndCancels() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        DetailActivity detail = open(1);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("光谷园区空调安装", "XM20240501001", "已有0人申请",
                "5台中央空调室内外机安装及调试", "需自带工具", "持证上岗", "申请接单")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pic1).getVisibility());

        detail.findViewById(R.id.buttonBox).performClick();
        settle(100);
        View ruler = detail.findViewById(R.id.ruler_scale);
        drag(ruler, 100);
        String price = ((TextView) detail.findViewById(R.id.rate4)).getText().toString();
        // A 100 px drag to the left must raise the price above 100; the failure message shows the
        // price that was read.
        assertTrue(price, Integer.parseInt(price) > 100);
        detail.findViewById(R.id.qualify).performClick();
        confirm(detail, "你已仔细阅读项目内容及协议\n当前获单概率较高");
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JSONObject application = server.find("applications", "pid", 1);
        // The stored application must carry the shown price as its bid fee.
        assertEquals(Integer.parseInt(price), application.getInt("bidfee"));

        DetailActivity again = open(1);
        TextView apply = again.findViewById(R.id.apply);
        // Reopening the same project shows the existing application, so the button now offers to
        // cancel it.
        assertEquals("取消申请", apply.getText().toString());
        again.findViewById(R.id.buttonBox).performClick();
        confirm(again, "确定要撤销投标意向");
        waitFor(() -> "申请接单".equals(apply.getText().toString()));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(0, server.list("applications").size());
    }

    @Test
    public void farProjectAsksBeforeThePricePanel() throws Exception {
        // orderRange 50 is set on the logged-in user, and the location is far enough from project
        // 1 that applying must first ask whether to continue. Once confirmed, the price overlay
        // must be visible.
        login(1).put("orderRange", 50);
        locate(true, 111.29, 30.69);
        DetailActivity detail = open(1);
        detail.findViewById(R.id.buttonBox).performClick();
        confirm(detail, "你当前距离目的地有点远，\n是否继续？");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void linksCallAndShare() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        DetailActivity detail = open(1);
        detail.findViewById(R.id.service).performClick();
        // The document links on this screen carry relative addresses, unlike the full ones the
        // home screen uses.
        assertEquals("common/docs?type=service", nextStarted(detail).getStringExtra("url"));
        detail.findViewById(R.id.payRules).performClick();
        assertEquals("common/docs?type=workpay", nextStarted(detail).getStringExtra("url"));
        detail.findViewById(R.id.callButton).performClick();
        // Calling first shows a confirm with the number; the dial intent starts only after it is
        // accepted.
        confirm(detail, "4000000001");
        assertEquals("tel:4000000001", nextStarted(detail).getDataString());
        detail.findViewById(R.id.shareView).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.popup_share).getVisibility());
        assertEquals("分享项目信息", ((TextView) detail.findViewById(R.id.tv_share_title)).getText().toString());
    }

    @Test
    public void loadingClearsWhenPermissionFails() throws Exception {
        login(1);
        int closed;
        // Binding port 0 gets a free port, which is closed again at once, so requests to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Every request now fails; the finally block restores the server's address for the tests
        // that follow.
        System.setProperty("dkxy.baseUrl", "http://127.0.0.1:" + closed + "/");
        try {
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
            // Once the screen is no longer busy, 400 ms more lets the loading dialog be hidden
            // before it is checked.
            waitFor(() -> !detail.isBusy());
            settle(400);
            assertEquals(View.GONE, detail.findViewById(R.id.dialog_loading).getVisibility());
        } finally {
            System.setProperty("dkxy.baseUrl", server.baseUrl());
        }
    }
}
