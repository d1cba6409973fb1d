/*
 * Checks the settings screen: clearing the cache, the rows that open other screens, binding and
 * unbinding WeChat, closing an account after two confirmations, and logging out. value reads a
 * row's rowValueView text. The WeChat test drives the screen's lifecycle by hand with an
 * ActivityController. It pauses the screen while WXEntryActivity takes WeChat's answer, then
 * resumes it so the bind result shows.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.ui.mine.AboutActivity;
import net.rentavel.dkxy.ui.mine.ChangeMobileActivity;
import net.rentavel.dkxy.ui.mine.ChangePasswordActivity;
import net.rentavel.dkxy.ui.mine.RightsSettings;
import net.rentavel.dkxy.ui.mine.SettingActivity;
import net.rentavel.dkxy.wxapi.WXEntryActivity;

public class SettingsTest extends MineTest {

    private static String value(SettingActivity settings, int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.rowValueView)).getText().toString();
    }

    @Test
    public void cacheClearedAndRowsOpen() throws Exception {
        login("token-user1");
        // A 20480-byte file in the cache dir makes the cache row show a nonzero size before
        // clearing.
        File cached = new File(app().getCacheDir(), "page.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[20480]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotEquals("0.00K", value(settings, R.id.cacheRow));
        assertEquals("13800000001", value(settings, R.id.mobileRow));
        click(settings, R.id.cacheRow);
        confirm(settings);
        // After confirming, the size reads 0.00K and the file is gone.
        assertEquals("0.00K", value(settings, R.id.cacheRow));
        assertFalse(cached.exists());
        assertEquals("清除完成", toast());

        // rows[i] must start screens[i].
        int[] rows = {R.id.rightsRow, R.id.pwdRow, R.id.mobileRow, R.id.versionRow};
        Class<?>[] screens = {RightsSettings.class, ChangePasswordActivity.class, ChangeMobileActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(settings).getComponent().getClassName());
        }
    }

    @Test
    public void wechatBoundThenUnbound() throws Exception {
        login("token-user2");
        // With WeChat installed, clicking the row starts an activity in the com.tencent.mm
        // package.
        installWeChat();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // user2 starts with no WeChat bound, so the row value is empty.
        assertEquals("", value(settings, R.id.wxRow));
        click(settings, R.id.wxRow);
        assertEquals("com.tencent.mm", nextStarted(settings).getComponent().getPackageName());

        // WeChat answers the login request to WXEntryActivity, then the settings screen resumes
        SendAuth.Resp resp = new SendAuth.Resp();
        // The server binds this code to the logged-in user, and it is found again below by the
        // same code.
        resp.code = "wx-code-new";
        controller.pause();
        // Only create runs, because the answer is handled there.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(resp)).create();
        controller.resume();
        waitFor(() -> "微信用户".equals(value(settings, R.id.wxRow)));
        assertEquals("绑定成功", toast());
        // The binding row's uid is 2, the logged-in user.
        assertEquals(2, server.find("weixin", "code", "wx-code-new").getInt("uid"));

        settle(1500);
        click(settings, R.id.wxRow);
        // With a binding in place, clicking the row asks before unbinding.
        confirm(settings);
        waitFor(() -> value(settings, R.id.wxRow).isEmpty());
        assertEquals("解绑成功", toast());
        // find returns null once no binding row is left for uid 2.
        assertNull(server.find("weixin", "uid", 2));
    }

    @Test
    public void closeAccountAfterTwoConfirmations() throws Exception {
        // A separate user is added, so closing the account removes neither of the users the other
        // tests log in as.
        server.add("users", "uid", new JSONObject().put("mobile", "13800000009").put("password", "").put("token", "token-close"));
        login("token-close");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.cancelAccountRow);
        // The first confirm leads to a second, final dialog, and no screen starts yet.
        confirm(settings);
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("确定注销当前账号，注销后不可恢复"));
        assertNull(nextStarted(settings));
        settle(1500);
        confirm(settings);
        // After the second confirm the user is logged out, the login screen starts and the server
        // user is gone.
        waitFor(() -> !AppUtils.isLoggedIn(settings));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertNull(user("token-close"));
    }

    @Test
    public void logoutAsksThenOpensLogin() throws Exception {
        login("token-user1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.logoutView);
        // Logout asks first; confirming logs out at once and starts the login screen.
        assertTrue(texts(settings.getWindow().getDecorView()).contains("确定要退出登录吗"));
        confirm(settings);
        assertFalse(AppUtils.isLoggedIn(settings));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }
}
