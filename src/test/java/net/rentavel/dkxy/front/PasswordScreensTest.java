/*
 * Covers the forgot-password and set-password screens. Forgot-password is opened from login for a
 * result. It refuses an empty code, logs user 1 in with the texted code, and finishes with
 * RESULT_OK; its countdown timer thread must end on destroy, and handing the result back sends
 * login on to home. Set-password is checked twice: once resetting an existing user's password, and
 * once registering a new number, where a short password is refused first. Codes for set-password
 * are requested straight from the server's handler before the screen opens.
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
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import apistub.ApiServer;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.ForgetPwdActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.ui.front.SetPwdActivity;

public class PasswordScreensTest extends StandInTest {

    @Before
    public void agree() {
        CacheStore.setAgreement(RuntimeEnvironment.getApplication());
    }

    @Test
    public void forgetPwdLogsInAndLoginGoesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Starting for a result with request code 1002 records the intent, which is then used to
        // build the forgot-password screen.
        login.startActivityForResult(new Intent(login, ForgetPwdActivity.class), 1002);
        Intent forget = shadowOf(login).getNextStartedActivityForResult().intent;
        // Takes a snapshot of the threads before the screen exists, so threads the screen starts
        // can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class, forget).setup();
        ForgetPwdActivity screen = controller.get();
        type(screen, R.id.layoutMobile, R.id.etInput, "13800000001");
        String code = sendCode(screen, R.id.codeFront, "13800000001");
        // An empty code field is refused before any request is sent.
        assertEquals("请输入验证码", toastAfter(() -> screen.findViewById(R.id.btnNext).performClick()));
        settle(1500);
        type(screen, R.id.layoutCode, R.id.etInput, code);
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, CacheStore.getUserInfo(screen).getInt("uid"));
        // the screen's countdown timer thread ends when the screen is destroyed
        controller.pause().stop().destroy();
        // java.util.Timer names its threads "Timer-N" by default. This waits until none started
        // during the test remains.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));

        // Feeding RESULT_OK back to login is what makes it open home.
        shadowOf(login).receiveResult(forget, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** The step before SetPwdActivity sends the code (the screen opens with its countdown running). */
    private static String codeSentBefore(String mobile, String event) throws Exception {
        // The smscode handler is called directly, without HTTP. The code it issues is then read
        // back from the server's smsCodes map by mobile number.
        ApiServer.Req req = new ApiServer.Req();
        req.params.put("mobile", mobile);
        req.params.put("event", event);
        server.actions.get("user/smscode").handle(req);
        return server.smsCodes.get(mobile);
    }

    /**
     * Builds the screen from the intent, checks that it shows the mobile number, types the code
     * and password, confirms, and waits for RESULT_OK.
     */
    private static SetPwdActivity submit(Intent intent, String code, String password) {
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains(intent.getStringExtra("mobile")));
        type(screen, R.id.et_code, R.id.edt, code);
        type(screen, R.id.et_pwd, R.id.edt, password);
        screen.findViewById(R.id.confirm_).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void setPwdResetsAndRegisters() throws Exception {
        Intent reset = new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class).putExtra("mobile", "13800000001");
        // The reset code is issued under the dk_reset_pwd event; afterwards the server must hold
        // the new password.
        submit(reset, codeSentBefore("13800000001", "dk_reset_pwd"), "654321");
        assertEquals("654321", server.find("users", "mobile", "13800000001").getString("password"));

        // Copies the reset intent with a new number and reg set to true, which switches the screen
        // into registration mode.
        Intent reg = new Intent(reset).putExtra("mobile", "13900000009").putExtra("reg", true);
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, reg).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(java.util.List.of("完成注册", "注册")));
        type(screen, R.id.et_code, R.id.edt, "123");
        type(screen, R.id.et_pwd, R.id.edt, "123");
        // A three-character password is refused before anything is sent; six characters is the
        // minimum.
        assertEquals("密码至少6个字", toastAfter(() -> screen.findViewById(R.id.confirm_).performClick()));
        submit(reg, codeSentBefore("13900000009", "dk_register"), "abc123");
        assertEquals("abc123", server.find("users", "mobile", "13900000009").getString("password"));
        // Completing registration stores the new user as the logged-in one.
        assertEquals("13900000009", CacheStore.getUserInfo(screen).getString("mobile"));
    }
}
