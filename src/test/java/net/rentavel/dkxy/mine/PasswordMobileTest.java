package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

    private static void input(Activity activity, int layout, String text) {
        ((EditText) activity.findViewById(layout).findViewById(R.id.input)).setText(text);
    }

    /** Taps the code button and answers the code the stand-in sent to the mobile. */
    private static String requestCode(Activity activity, String mobile) {
        server.smsCodes.remove(mobile);
        activity.findViewById(R.id.getCaptcha).findViewById(R.id.tv_code).performClick();
        waitFor(() -> server.smsCodes.containsKey(mobile));
        return server.smsCodes.get(mobile);
    }

    @Test
    public void passwordChangedWithCode() throws Exception {
        login("token-user1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.text)).getText().toString());
        input(change, R.id.layout_captcha, requestCode(change, "13800000001"));
        input(change, R.id.changePwd, "12345");
        click(change, R.id.confirm);
        assertEquals("新密码至少6个字", toast());
        input(change, R.id.changePwd, "654321");
        settle(1500);
        click(change, R.id.confirm);
        waitFor(change::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("654321", user("token-user1").getString("password"));
    }

    @Test
    public void mobileChangedAfterOldCode() throws Exception {
        login("token-user2");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        String code = requestCode(change, "13800000002");
        input(change, R.id.layout_captcha, "000000".equals(code) ? "111111" : "000000");
        click(change, R.id.next);
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(nextStarted(change));
        input(change, R.id.layout_captcha, code);
        settle(1500);
        click(change, R.id.next);
        waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
        Intent next = nextStarted(change);
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());

        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        input(bind, R.id.layout_code, "13900000002");
        input(bind, R.id.layout_captcha, requestCode(bind, "13900000002"));
        click(bind, R.id.submit);
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000002", user("token-user2").getString("mobile"));
        assertEquals("13900000002", CacheStore.getUserInfo(bind).getString("mobile"));
        shadowOf(change).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("13900000002", ((TextView) settings.findViewById(R.id.mobileRow).findViewById(R.id.rowValueView)).getText().toString());
    }
}
