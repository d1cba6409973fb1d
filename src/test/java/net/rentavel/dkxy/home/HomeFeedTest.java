/*
 * Exercises the home screen against the test server as user 1 at a fixed location. The first test
 * covers the feed texts, the banner that advances by itself and where each banner leads, and the
 * order, clock, rule, engineer and top-10 entries. It also checks a pull-to-refresh reload that
 * shows the day's clock-in, and the timing of the clock and the trend ticker. The second test
 * starts with location off and expects the hint to open location settings, then a reload that
 * shows the place. The hall and scan tests share openHome.
 */
package net.rentavel.dkxy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.rentavel.comm.pager.Pager;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.home.EngineerDetailActivity;
import net.rentavel.dkxy.ui.home.EngineerListActivity;
import net.rentavel.dkxy.ui.home.Top10Activity;
import net.rentavel.dkxy.ui.mine.InviteActivity;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;
import net.rentavel.dkxy.ui.order.WorkinActivity;
import net.rentavel.dkxy.ui.order.WorkoutActivity;

public class HomeFeedTest extends StandInTest {

    static ActivityController<HomeActivity> openHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Callers read the feed's texts right away, so this waits until the content view is
        // visible.
        waitFor(() -> home.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return home;
    }

    /** A finger pulling the view down from its top. */
    static void pull(View view) {
        // All events share one timestamp. The finger goes down at y 10, moves in 30 px steps from
        // 40 to 1180 (39 moves), and lifts at 1200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 1200; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1200, 0));
    }

    /** The WeChat app's provider the SDK asks to launch a mini program. */
    public static class WeChat extends ContentProvider {
        /**
         * The list is static, so it keeps the launches of every test in the run. Each entry is the
         * URI's last segment followed by the query arguments.
         */
        static final List<String> launches = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            launches.add(uri.getLastPathSegment() + Arrays.toString(args));
            return null;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void homeShowsFeedAndOpensItsScreens() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        installWeChat();
        // Registers the provider under the authority the SDK queries, so mini-program launches end
        // up in WeChat.launches.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        View page = home.findViewById(R.id.content);
        assertTrue(texts(page).containsAll(List.of("五一期间项目结款顺延至5月6日", "王** 完成了空调安装项目", "湖北省武汉市",
                "DK20240501001", "光谷园区空调安装", "今日未打卡", "上工打卡", "多联机调试流程")));

        // banners loop and open their pages
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        int first = pager.getCurrentItem();
        // Moving the main looper 3.6 s ahead must advance the banner by exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(first + 1, pager.getCurrentItem());
        List<String> opened = new ArrayList<>();
        // Only the pages the pager has created are clicked. A banner that starts no screen is left
        // out of opened, and its mini-program launch is checked through the provider instead.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = nextStarted(home);
            if (next != null) opened.add(next.getComponent().getClassName() + " " + next.getStringExtra("url"));
        }
        assertEquals(2, opened.size());
        assertTrue(opened.toString(), opened.containsAll(List.of(InviteActivity.class.getName() + " null",
                WebActivity.class.getName() + " " + server.baseUrl() + "dkapi/common/docs?type=ad")));
        assertEquals(List.of("launchWXMiniprogram[YOUR_WECHAT_APP_ID, YOUR_MINI_PROGRAM_ID, /pages/index/index, 0, ]"), WeChat.launches);

        // order row, order count, clock button, rule page, engineers, top 10
        ((ViewGroup) home.findViewById(R.id.order_list_container)).getChildAt(0).performClick();
        Intent detail = nextStarted(home);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        home.findViewById(R.id.order_count).performClick();
        Intent orders = nextStarted(home);
        assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
        OrderActivity ordersScreen = Robolectric.buildActivity(OrderActivity.class, orders).setup().get();
        // The order count must open the order screen on its second tab, index 1.
        assertEquals(1, ((Pager) ordersScreen.findViewById(R.id.viewPager)).getCurrentItem());
        home.findViewById(R.id.clock_button).performClick();
        assertEquals(WorkinActivity.class.getName(), started(home));
        home.findViewById(R.id.rule_button).performClick();
        assertEquals(server.baseUrl() + "dkapi/common/docs?type=workpay", nextStarted(home).getStringExtra("url"));
        ((ViewGroup) home.findViewById(R.id.videoList)).getChildAt(0).performClick();
        Intent engineer = nextStarted(home);
        assertEquals(EngineerDetailActivity.class.getName(), engineer.getComponent().getClassName());
        assertEquals(4, engineer.getIntExtra("id", 0));
        home.findViewById(R.id.engineer_arrow).performClick();
        assertEquals(EngineerListActivity.class.getName(), started(home));
        home.findViewById(R.id.top10_layout).performClick();
        assertEquals(Top10Activity.class.getName(), started(home));

        // pull to refresh reloads: clocked in today, the button clocks out
        server.db.getJSONObject("homePage").put("announcement", "新公告");
        server.add("worklogs", "id", new JSONObject().put("oid", 1).put("uid", 1).put("outtime", "")
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        pull(page);
        waitFor(() -> texts(page).contains("新公告"));
        assertTrue(texts(page).containsAll(List.of("下工打卡", "今日已上工")));
        home.findViewById(R.id.clock_button).performClick();
        assertEquals(WorkoutActivity.class.getName(), started(home));

        // the clock and the trend ticker run on the main thread, and the clock stops with the page
        ScrollView trends = home.findViewById(R.id.scroll_list);
        trends.scrollTo(0, 40);
        List<Boolean> trendOnMain = new ArrayList<>();
        // Records, for each scroll the ticker makes, whether that scroll ran on the main looper.
        trends.setOnScrollChangeListener((v, x, y, oldX, oldY) -> trendOnMain.add(Looper.myLooper() == Looper.getMainLooper()));
        TextView clock = home.findViewById(R.id.clock_state_title);
        String before = clock.getText().toString();
        // The clock must change its text within 2.1 s.
        settle(2100);
        assertNotEquals(before, clock.getText().toString());
        // Waits up to 100 × 100 ms for the ticker to scroll at least once. The assertion then
        // needs a list that is not empty and holds only main-looper entries.
        for (int i = 0; i < 100 && trendOnMain.isEmpty(); i++) settle(100);
        assertTrue(trendOnMain.toString(), !trendOnMain.isEmpty() && !trendOnMain.contains(false));
        // After destroy, 100 ms lets any tick already queued run; the clock text must then stay
        // the same for the next 1.1 s.
        controller.pause().stop().destroy();
        settle(100);
        String last = clock.getText().toString();
        settle(1100);
        assertEquals(last, clock.getText().toString());
    }

    @Test
    public void locationOffHintOpensSettingsAndHomeReloadsWithLocationOn() throws Exception {
        login(1);
        locate(false, 0, 0);
        HomeActivity home = openHome().get();
        TextView hint = home.findViewById(R.id.location);
        assertEquals("无法获取你的位置，会影响接单", hint.getText().toString());
        hint.performClick();
        Intent settings = nextStarted(home);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Location is switched on before the result comes back. Even a RESULT_CANCELED from
        // settings must make home reload and hide the hint.
        locate(true, 114.40, 30.50);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> hint.getVisibility() == View.GONE);
        assertEquals("湖北省武汉市", ((TextView) home.findViewById(R.id.location_text)).getText().toString());
    }
}
