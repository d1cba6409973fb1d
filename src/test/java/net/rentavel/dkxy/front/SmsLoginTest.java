/*
 * Drives the SMS-code login screen from start to finish against the test server. The smsLogin
 * helper types a mobile, asks for a code and reads it back, and accepts the agreement. When asked,
 * it first shows that a wrong code is refused, then logs in with the right code. The first test
 * expects the home screen to open and the login screen to finish. The second expects a password
 * screen started for result, checks what it refuses and what password is stored, and returns
 * RESULT_OK so the login screen goes home.
 */
package net.rentavel.dkxy.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.ui.front.SetActivity;

public class SmsLoginTest extends StandInTest {

    /**
     * Runs before each test, so the agreement is stored before any login screen is built.
     */
    @Before
    public void agree() {
        CacheStore.setAgreement(RuntimeEnvironment.getApplication());
    }

    /** Logs in with the code sent to the mobile, a wrong code refused first when wrongFirst. */
    private static LoginActivity smsLogin(String mobile, boolean wrongFirst) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, R.id.edt, mobile);
        String code = sendCode(login, R.id.cdf_code, mobile);
        // The code field's texts must name the mobile that the code was sent to.
        assertTrue(texts(login.findViewById(R.id.cdf_code)).contains(mobile));
        login.findViewById(R.id.ll_agreement).performClick();
        if (wrongFirst) {
            // The wrong code only has to differ from the real one: a sent 999999 makes it type
            // 888888, and any other code makes it type 999999.
            type(login, R.id.et_code, R.id.edt, code.equals("999999") ? "888888" : "999999");
            assertEquals("验证码错误", toastAfter(() -> login.findViewById(R.id.confirm).performClick()));
            settle(1500);
        }
        type(login, R.id.et_code, R.id.edt, code);
        login.findViewById(R.id.confirm).performClick();
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // nextStarted.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(mobile, CacheStore.getUserInfo(login).optString("mobile"));
        return login;
    }

    @Test
    public void smsCodeLogsInAndOpensHome() throws Exception {
        LoginActivity login = smsLogin("13800000001", true);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void userWithoutPasswordSetsOneFirst() throws Exception {
        LoginActivity login = smsLogin("13800000002", false);
        Intent set = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(SetActivity.class.getName(), set.getComponent().getClassName());

        SetActivity screen = Robolectric.buildActivity(SetActivity.class, set).setup().get();
        // Each row holds the password, its confirmation and the expected toast: both empty, too
        // short at 3 characters, and a confirmation that differs by one character.
        String[][] refused = {{"", "", "请设置登录密码"}, {"123", "123", "密码至少6个字"}, {"abc123", "abc124", "确认密码与登录密码不一致"}};
        for (String[] c : refused) {
            type(screen, R.id.et_pwd, R.id.edt, c[0]);
            type(screen, R.id.et_pwd_again, R.id.edt, c[1]);
            assertEquals(c[2], toastAfter(() -> screen.findViewById(R.id.confirm_).performClick()));
            settle(1500);
        }
        // et_pwd still holds abc123 from the last refused row, so only the confirmation is retyped
        // to match it.
        type(screen, R.id.et_pwd_again, R.id.edt, "abc123");
        screen.findViewById(R.id.confirm_).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("abc123", server.find("users", "mobile", "13800000002").getString("password"));

        // Hands the password screen's RESULT_OK back to the login screen, which must then start
        // home.
        shadowOf(login).receiveResult(set, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
