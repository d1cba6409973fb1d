/*
 * Runs the login screen through password login. Confirm is refused until agreement is ticked. The
 * screen is then switched to password mode, and the test checks that empty, malformed, incomplete
 * and wrong input each bring up a specific toast. The last step logs in as user 1 and checks that
 * home is started and user 1 is stored.
 */
package net.rentavel.dkxy.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;

public class PasswordLoginTest extends StandInTest {

    @Test
    public void passwordLoginRefusesThenOpensHome() throws Exception {
        CacheStore.setAgreement(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View confirm = login.findViewById(R.id.confirm);
        // The agreement checkbox has not been ticked yet, so confirm is refused with a toast.
        assertEquals("请勾选同意平台协议", toastAfter(confirm::performClick));

        // Switching to password mode shows the password field and the password login title.
        login.findViewById(R.id.tv_lg2).performClick();
        assertTrue(texts(login.findViewById(R.id.rl_lg1)).contains("密码登录"));
        assertTrue(login.findViewById(R.id.et_pwd).isShown());
        // Each row holds an account, a password and the toast expected for them. In order: both
        // empty, a too-short number, a missing password and a wrong password.
        String[][] refused = {{"", "", "请输入手机号"}, {"1380000", "123456", "手机号格式有误"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "654321", "手机号或密码错误"}};
        for (String[] c : refused) {
            // Every confirm click in this test follows a 1.5 s pause after the previous one.
            settle(1500);
            type(login, R.id.et_account, R.id.edt, c[0]);
            type(login, R.id.et_pwd, R.id.edt, c[1]);
            assertEquals(c[2], toastAfter(confirm::performClick));
        }
        settle(1500);
        // The account still holds 13800000001 from the last refused row, so only the password
        // needs changing.
        type(login, R.id.et_pwd, R.id.edt, "123456");
        confirm.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(1, CacheStore.getUserInfo(login).getInt("uid"));
    }
}
