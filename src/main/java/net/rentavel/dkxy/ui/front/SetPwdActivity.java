/*
 * Completes registration or resets a forgotten password, chosen by the "reg" intent flag. The
 * phone number comes from the "mobile" extra and is shown but not edited. CodeFront.setup gets
 * that number and calls requestSmsCode, whose SMS event name depends on the mode. Submit checks
 * the code and a password of at least 6 characters, then posts to user/register or user/forgetpwd.
 * Success sets RESULT_OK and finishes; only registration caches the returned user info.
 */
package net.rentavel.dkxy.ui.front;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity {

    private String mobile;
    private boolean isRegister = false;
    private EditText captchaInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_setpwd);

        // isRegister is read once here, and every later branch (title, hint, SMS event, endpoint,
        // messages) uses it, so the mode cannot change while the screen is open.
        isRegister = hasExtraFlag("reg");
        if (isRegister) {
            ((TextView) findViewById(R.id.tv_title)).setText("完成注册");
            ((TextView) findViewById(R.id.confirm_).findViewById(R.id.tv_confirm)).setText("注册");
        }

        View captchaBox = findViewById(R.id.et_code);
        captchaInput = captchaBox.findViewById(R.id.edt);

        View passwordBox = findViewById(R.id.et_pwd);
        passwordInput = passwordBox.findViewById(R.id.edt);
        if (isRegister) {
            passwordInput.setHint("设置密码（6-20位数字、字母）");
        }


        // This same mobile value is shown on screen, handed to CodeFront for code requests and
        // sent with the submit, so all three always use one number.
        mobile = getStringExtra("mobile");
        TextView phoneText = findViewById(R.id.tv_login_account);
        phoneText.setText(mobile);

        bindClick(findViewById(R.id.confirm_), this::onSubmitClick);

        CodeFront codeFront = findViewById(R.id.cdf_code);
        // Unlike LoginActivity's bindViews, setup gets the fixed mobile, so the user cannot change
        // the number the code is sent to.
        codeFront.setup(captchaInput, (phone, sendCallback) -> requestSmsCode(phone, sendCallback), mobile, true);
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void requestSmsCode(String phone,  CodeFront.SendCallback sendCallback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        // The server ties the code to this event, so a code requested for registration is separate
        // from one requested for a password reset.
        params.put("event", isRegister?"dk_register":"dk_reset_pwd");
        requestWithHandler("user/smscode", params, (code, msg) -> onSmsCodeResult(sendCallback, code, msg));
    }

    private void onSmsCodeResult(CodeFront.SendCallback sendCallback, int code, String msg) {
        hideLoading();
        if (code == succCode) {
            sendCallback.onSent();
        } else {
            showToastMessage(msg,"获取验证码失败");
        }
    }

    private void submit() {
        String captcha = captchaInput.getText().toString();
        if (StringUtil.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }
        String password = passwordInput.getText().toString();
        if (StringUtil.isEmpty(password)) {
            showToast(isRegister ? "请设置密码" : "请输入新密码");
            passwordInput.requestFocus();
            return;
        }
        // Only the 6-character minimum is checked here. For example, "12345" is rejected even in
        // register mode, and the register hint's 20-character limit is not enforced.
        if (password.length() < 6) {
            showToast("密码至少6个字");
            passwordInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("password", password);
        // One endpoint per mode; both get the same mobile, captcha and password fields.
        String url = isRegister ? "user/register" : "user/forgetpwd";
        requestWithObjectCallback(url, params, (code, msg, data) -> onSubmitResult(code, msg, data));
    }

    private void onSubmitResult(int code, String msg, JSONObject data) {
        hideLoading();
        if (code == succCode && data != null) {
            // Registration caches the returned user info without a toast, while a reset only shows
            // the server message or the default success text; both then return RESULT_OK.
            if (isRegister) {
                CacheStore.setUserInfo(this, data);
            } else {
                showToastMessage(msg,"设置成功");
            }
            setResult(RESULT_OK);
            finish();
        } else {
            showToastMessage(msg,isRegister ? "注册失败" : "设置密码失败");
        }
    }
}
