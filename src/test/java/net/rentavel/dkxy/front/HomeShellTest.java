/*
 * Drives HomeActivity with user 1 logged in and a fixed location that reverse-geocodes to one
 * address. The test checks several things: device registration, the heartbeat's point and region,
 * the unread dots, tab switching and the actions each tab reloads. It also checks that the region
 * list is fetched only once, that a newer server version brings up the update dialog, and that
 * pressing back twice leaves. Once per class, every server action handler is wrapped to log its
 * name into asked, and to copy heartbeat parameters into beats. Both lists are cleared after each
 * test's setup.
 */
package net.rentavel.dkxy.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.JsonKeyIndex;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;

public class HomeShellTest extends StandInTest {

    /** Actions the stand-in was asked, in order. */
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /** Heartbeats the stand-in was sent, in order: home screens left by earlier tests beat too. */
    private static final List<JSONObject> beats = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<HomeActivity> controller;

    @BeforeClass
    public static void recordActions() {
        // Each handler is replaced by a wrapper that records the action name and then delegates.
        // For heartbeats, the wrapper also records the request's parameters together with the uid
        // of the user the server resolves for that request.
        server.actions.replaceAll((name, handler) -> req -> {
            asked.add(name);
            Object answer = handler.handle(req);
            if (name.equals("common/heartbeat")) beats.add(new JSONObject(req.params).put("uid", server.user(req).getInt("uid")));
            return answer;
        });
    }

    @Before
    public void loggedInAndLocated() throws Exception {
        login(1);
        // For this location, the heartbeat's point is expected as "30.5,114.3".
        locate(true, 114.3, 30.5);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("湖北省");
        address.setLocality("武汉市");
        address.setSubLocality("洪山区");
        // The geocoder returns this single address, which becomes the heartbeat's province, city
        // and district.
        shadowOf(AMapLocationClient.getGeocoder(app())).setFromLocation(List.of(address));
        // Cleared after login and location are set up, so only requests from this test's home
        // screen are counted.
        asked.clear();
        beats.clear();
    }

    @After
    public void close() {
        // Pauses, stops and destroys this test's screen, so it does not carry on into the next
        // test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private HomeActivity start(boolean checkVersion) {
        // The checkVersion extra decides whether the screen asks for the server's version.
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("checkVersion", checkVersion);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void registersDeviceAndHeartbeatShowsDots() throws Exception {
        HomeActivity home = start(false);
        View dot = home.findViewById(R.id.mainTab).findViewById(R.id.dot);
        // a home screen left by an earlier test may still beat with its own point: wait for ours
        waitFor(() -> server.front.devices.containsKey(1) && ours() != null);
        JSONObject device = server.front.devices.get(1);
        // The registered device must carry app type "2" and the channel name.
        assertEquals("2", device.getString("apptype"));
        assertEquals("BaseChannel", device.getString("channel"));
        JSONObject beat = ours();
        assertEquals("湖北省武汉市洪山区", beat.getString("province") + beat.getString("city") + beat.getString("district"));
        // user 1's unread notices and workmate requests
        waitFor(dot::isShown);
        // The expected counts use the same filters the screen's dots stand for: user 1's unread
        // notices, and workmate requests to user 1 that are still pending.
        assertEquals(server.list("notices").stream().filter(n -> n.optInt("uid") == 1 && n.optInt("isread") == 0).count(), CacheStore.getNewNoticeCount(home));
        assertEquals(server.list("workmates").stream().filter(w -> w.optInt("mate") == 1 && w.optInt("status") == 0).count(), CacheStore.getNewWorkmateCount(home));
    }

    /** The first heartbeat of user 1 sent from this test's point, or null. */
    private static JSONObject ours() {
        // Other threads add to the synchronized list, so iterating it requires holding its lock.
        synchronized (beats) {
            return beats.stream().filter(b -> b.optInt("uid") == 1 && "30.5,114.3".equals(b.optString("point"))).findFirst().orElse(null);
        }
    }

    @Test
    public void tabsSwitchAndRefreshAndRegionsLoadOnce() throws Exception {
        // The key index is cleared first, so hasKeys can only turn true through this screen's own
        // load.
        JsonKeyIndex.getKeys().clear();
        HomeActivity home = start(false);
        // the home page's first load asks for the region list
        waitFor(JsonKeyIndex::hasKeys);
        assertEquals(List.of("湖北省", "广东省"), JsonKeyIndex.getKeys());
        assertEquals(2, CacheStore.getAreaCache(home).size());

        ViewPager pager = home.findViewById(R.id.viewPager);
        // The clicks go to the second tab, then the third, then the first. The expression (i + 1)
        // % 3 gives the pager pages 1, 2 and 0, and reloads pairs each tab with the action it must
        // ask for.
        int[] tabs = {R.id.ll2, R.id.mainTab, R.id.ll1};
        String[] reloads = {"project/hall", "user/index", "v30/index/index"};
        for (int i = 0; i < tabs.length; i++) {
            // Only requests made after this click count, so an earlier call of the same action
            // cannot satisfy the wait.
            int from = asked.size();
            home.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 3, pager.getCurrentItem());
            assertTrue(home.findViewById(tabs[i]).isSelected());
            String action = reloads[i];
            waitFor(() -> asked.lastIndexOf(action) >= from);
        }
        settle(500);
        // After three tab switches, common/pcd must have been asked exactly once; the list is
        // copied before being counted.
        assertEquals(1, Collections.frequency(new ArrayList<>(asked), "common/pcd"));
    }

    @Test
    public void newerVersionShowsUpdateAndBackTwiceLeaves() throws Exception {
        // The server's version is raised so the update dialog appears. It is restored to 2.0.2 in
        // finally, because the server is shared.
        server.db.getJSONObject("version").put("ver", "2.1.0");
        try {
            HomeActivity home = start(true);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
            dialog.dismiss();

            // The first back only shows the exit toast; the second one finishes the screen.
            home.onBackPressed();
            assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
            home.onBackPressed();
            assertTrue(home.isFinishing());
        } finally {
            server.db.getJSONObject("version").put("ver", "2.0.2");
        }
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        // Compared as text, "2.0.10" sorts before "2.0.2", since '1' < '2'. Compared part by part
        // as numbers, 10 > 2. So the update dialog appears only if the parts are compared as
        // numbers.
        server.db.getJSONObject("version").put("ver", "2.0.10");
        try {
            start(true);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.db.getJSONObject("version").put("ver", "2.0.2");
        }
    }
}
