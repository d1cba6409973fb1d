/*
 * Plays a WeChat login on a machine without the WeChat app. The login button fails with the
 * not-installed toast and the login screen is stopped. WXEntryActivity is then built with an
 * authorization response carrying a chosen code, and resuming the login screen leads it to start
 * its next screen. A code for a known user goes straight home with that uid cached. An unknown one
 * opens BindActivity for result; binding a mobile there by SMS code links the server's weixin
 * record to the cached uid, and RESULT_OK then sends the login screen home.
 */
package net.rentavel.dkxy.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.BindActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.wxapi.WXEntryActivity;

public class WeChatLoginTest extends StandInTest {

    @Before
    public void agree() {
        CacheStore.setAgreement(RuntimeEnvironment.getApplication());
    }

    /** Plays WeChat: the login screen goes to the background, WeChat answers WXEntryActivity as the SDK reads it. */
    private static LoginActivity authorize(String code) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // the SDK finds no WeChat on this machine
        assertEquals("请先安装微信", toastAfter(() -> login.get().findViewById(R.id.wx_login).performClick()));
        // Stopping the login screen matches leaving the app for WeChat; it is restarted only after
        // the entry screen has taken the answer.
        login.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(resp)).setup().get();
        // The entry screen must already be finishing once setup has handled the response.
        assertTrue(entry.isFinishing());
        login.restart().start().resume();
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return login.get();
    }

    @Test
    public void knownWeChatUserGoesHome() throws Exception {
        LoginActivity login = authorize("wx-code-1");
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(1, CacheStore.getUserInfo(login).getInt("uid"));
    }

    @Test
    public void newWeChatUserBindsMobileAndLogsIn() throws Exception {
        LoginActivity login = authorize("wx-code-2");
        Intent bind = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        // wx-code-2 leads to WeChat record 2, which has no user yet, so its id reaches the bind
        // screen as the wxid extra.
        assertEquals(2, bind.getExtras().get("wxid"));

        BindActivity screen = Robolectric.buildActivity(BindActivity.class, bind).setup().get();
        type(screen, R.id.layoutMobile, R.id.etInput, "13900000007");
        type(screen, R.id.layoutCode, R.id.etInput, sendCode(screen, R.id.codeFront, "13900000007"));
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        int uid = CacheStore.getUserInfo(screen).getInt("uid");
        // The server's weixin row for id 2 must now carry the same uid the bind screen cached.
        assertEquals(uid, server.find("weixin", "wxu_id", 2).getInt("uid"));

        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
