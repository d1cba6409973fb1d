/*
 * Exercises the account tab of the home screen. It covers the user index shown in the header, the
 * sign-in round trip, the screen each row opens, and the fallback to the cached index when
 * user/index fails. openTab builds HomeActivity and switches to page 2, and next reads the class
 * name of the next started intent. The tests share the test server's handlers, so
 * failedIndexShowsCachedOne puts the original user/index handler back in finally, keeping later
 * tests unaffected.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import apistub.ApiServer;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.mine.AssetsActivity;
import net.rentavel.dkxy.ui.mine.FeedbackActivity;
import net.rentavel.dkxy.ui.mine.MyInfoActivity;
import net.rentavel.dkxy.ui.mine.NoticeListActivity;
import net.rentavel.dkxy.ui.mine.SettingActivity;
import net.rentavel.dkxy.ui.mine.SigninActivity;
import net.rentavel.dkxy.ui.mine.WorkmateActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;

public class MineTabTest extends MineTest {

    /**
     * Page 2 of the home screen holds the account tab.
     */
    private HomeActivity openTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.setPage(2);
        return home;
    }

    private static String next(HomeActivity home) {
        return nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void tabShowsIndexAndOpensRows() throws Exception {
        login("token-user1");
        HomeActivity home = openTab();
        // The tab stays busy while user/index loads, and the header becomes visible once the reply
        // is shown.
        assertTrue(home.isBusy());
        View head = home.findViewById(R.id.ll_head);
        waitFor(() -> head.getVisibility() == View.VISIBLE);
        assertFalse(home.isBusy());
        assertTrue(texts(head).containsAll(List.of("初级工程师", "13800000001", "￥120.00", "升级")));
        // Loading the index also stores both new-notice counts, 1 each for this user.
        assertEquals(1, CacheStore.getNewNoticeCountProject(home));
        assertEquals(1, CacheStore.getNewNoticeCountOther(home));

        // signing in shows on the tab when the sign-in screen returns
        while (nextStarted(home) != null) ;
        click(home, R.id.tv_signin);
        Intent signin = nextStarted(home);
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        // Building the sign-in screen from that intent runs the sign-in, which raises the server
        // user's score to 5.
        Robolectric.buildActivity(SigninActivity.class, signin).setup();
        waitFor(() -> user("token-user1").optInt("score") == 5);
        // Handing back a result, even a cancelled one, makes the tab reload, which then shows the
        // signed-in label and the new score.
        shadowOf(home).receiveResult(signin, Activity.RESULT_CANCELED, null);
        waitFor(() -> texts(head).contains("已签到"));
        assertEquals("5", ((TextView) home.findViewById(R.id.tv_score)).getText().toString());

        // rows and screens pair by index: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_notice, R.id.rl_myinfo, R.id.ll_assets, R.id.ll_order, R.id.ll_workmate, R.id.rl_feedback, R.id.rl_setting};
        Class<?>[] screens = {NoticeListActivity.class, MyInfoActivity.class, AssetsActivity.class, OrderActivity.class,
                WorkmateActivity.class, FeedbackActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            assertEquals(screens[i].getName(), next(home));
        }
        click(home, R.id.rl_score_center);
        Intent score = nextStarted(home);
        assertEquals(WebActivity.class.getName(), score.getComponent().getClassName());
        // The score center opens the web screen with the login token in its url.
        assertEquals("user/score?token=token-user1", score.getStringExtra("url"));

        // no upgrade page: the row shows its text
        click(home, R.id.ll_upgrade);
        assertEquals("升级VIP", toast());

        // not certified: the certification prompt instead of workmates
        JSONObject info = CacheStore.getUserInfo(home).put("namecert", "0");
        CacheStore.setUserInfo(home, info);
        settle(1500);
        click(home, R.id.ll_workmate);
        // No screen starts; the certification prompt dialog is shown instead.
        assertEquals(null, nextStarted(home));
        assertTrue(texts(home.getWindow().getDecorView()).contains("你尚未完成工程师认证"));
    }

    @Test
    public void failedIndexShowsCachedOne() throws Exception {
        login("token-user1");
        // Seeds a cached index before the request fails, so the header has something to show.
        CacheStore.setUserIndex(app(), new JSONObject().put("grade", "缓存等级").put("account", "13800000001"));
        // Keeps the working handler so that finally can restore it for the tests that follow.
        ApiServer.Handler index = server.actions.get("user/index");
        server.on("user/index", req -> {
            throw ApiServer.fail("服务繁忙");
        });
        try {
            HomeActivity home = openTab();
            View head = home.findViewById(R.id.ll_head);
            waitFor(() -> head.getVisibility() == View.VISIBLE);
            assertTrue(texts(head).contains("缓存等级"));
        } finally {
            server.on("user/index", index);
        }
    }
}
