/*
 * Checks changing the password with an SMS code, and changing the bound mobile in two steps. The
 * value returned by sendCode is the code the tests type into the captcha row's input. type fills
 * the input inside a given row. The mobile test chains ChangeMobileActivity, BindMobileActivity
 * and the settings screen, and hands the bind result back to the first screen by hand.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.mine.BindMobileActivity;
import net.rentavel.dkxy.ui.mine.ChangeMobileActivity;
import net.rentavel.dkxy.ui.mine.ChangePasswordActivity;
import net.rentavel.dkxy.ui.mine.SettingActivity;

public class PasswordMobileTest extends MineTest {

    @Test
    public void passwordChangedWithCode() throws Exception {
        login("token-user1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The text row shows the logged-in user's mobile, which is the number the code is sent to.
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.text)).getText().toString());
        type(change, R.id.layout_captcha, R.id.input, sendCode(change, R.id.getCaptcha, "13800000001"));
        // Five characters fail the length check with a toast, and six pass.
        type(change, R.id.changePwd, R.id.input, "12345");
        click(change, R.id.confirm);
        assertEquals("新密码至少6个字", toast());
        type(change, R.id.changePwd, R.id.input, "654321");
        settle(1500);
        click(change, R.id.confirm);
        waitFor(change::isFinishing);
        assertEquals("修改成功", toast());
        // The server user's stored password is now the new one.
        assertEquals("654321", user("token-user1").getString("password"));
    }

    @Test
    public void mobileChangedAfterOldCode() throws Exception {
        login("token-user2");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        String code = sendCode(change, R.id.getCaptcha, "13800000002");
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(change, R.id.layout_captcha, R.id.input, "000000".equals(code) ? "111111" : "000000");
        click(change, R.id.next);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code starts no screen.
        assertNull(nextStarted(change));
        type(change, R.id.layout_captcha, R.id.input, code);
        settle(1500);
        click(change, R.id.next);
        // Waits with peek, so the intent stays queued for nextStarted on the next line.
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        Intent next = nextStarted(change);
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());

        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        // The new number goes into layout_code, and the code is sent to that new number.
        type(bind, R.id.layout_code, R.id.input, "13900000002");
        type(bind, R.id.layout_captcha, R.id.input, sendCode(bind, R.id.getCaptcha, "13900000002"));
        click(bind, R.id.submit);
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000002", user("token-user2").getString("mobile"));
        // Binding updates both the server user and the cached user info.
        assertEquals("13900000002", CacheStore.getUserInfo(bind).getString("mobile"));
        // Handing the bind screen's OK back makes the change screen set OK as its own result.
        shadowOf(change).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fresh settings screen shows the new number in its mobile row.
        assertEquals("13900000002", ((TextView) settings.findViewById(R.id.mobileRow).findViewById(R.id.rowValueView)).getText().toString());
    }
}
