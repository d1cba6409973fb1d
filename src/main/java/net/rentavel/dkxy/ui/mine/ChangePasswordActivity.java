/*
 * Resets the login password after an SMS check. It shows the cached mobile and lets CodeFront
 * request a code for it. On submit it validates the code and a new password of at least six
 * characters, then posts only those two values to user/resetpwd. The page closes on success
 * without setting a result.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

/**
 * 修改登录密码页面
 * 通过手机号获取验证码验证身份，然后设置新密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText captchaInput; // 验证码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // 获取当前用户手机号
        String mobile = JsonUtil.getString(CacheStore.getUserInfo(this), "mobile");
        // 显示手机号
        TextView tv = findViewById(R.id.text);
        tv.setText(mobile);

        // 初始化验证码输入框（通过include布局的id定位）
        captchaInput = findViewById(R.id.layout_captcha).findViewById(R.id.input);

        // 点击「完成」按钮提交修改
        bindClick(findViewById(R.id.confirm), this::onSubmitClick);

        CodeFront codeFront = findViewById(R.id.getCaptcha);    // 获取验证码
        // Same CodeFront setup as the old-number check: the number comes from the cache, not from
        // an input.
        codeFront.setup(
                captchaInput,
                (number, callback) -> {
                    sendSmsCode(number, callback);
                }, mobile, false);
    }

    // 点击「完成」按钮，提交密码修改
    private void onSubmitClick(View v) {
        resetPassword();
    }

    // 请求重置密码
    private void resetPassword() {
        // 校验验证码：不能为空
        String captcha = captchaInput.getText().toString();
        if (StringUtil.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }

        // 校验新密码：不能为空
        TextView passwordInput = findViewById(R.id.changePwd).findViewById(R.id.input);
        String password = passwordInput.getText().toString();
        if (StringUtil.isEmpty(password)) {
            showToast("请输入新密码");
            passwordInput.requestFocus(); // 输入框获取焦点
            return;
        }

        // 校验密码长度：至少6位
        if (password.length() < 6) {
            showToast("新密码至少6个字");
            passwordInput.requestFocus();
            return;
        }

        // 验证通过，发起修改密码请求
        showLoading();
        RequestParams params = new RequestParams();
        params.put("captcha", captcha);
        params.put("password", password);
        // The result goes to onResetResult, which hides the loading indicator shown above.
        requestWithHandler("user/resetpwd", params,
                (code, message) -> {
                    onResetResult(code, message);
                });
    }

    // 发送验证码接口回调
    private void onSmsResult(CodeFront.SendCallback callback,
                             int code, String message) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            callback.onSent();
        } else {
            showToastMessage(message, "获取验证码失败");
        }
    }

    // 重置密码接口回调
    private void onResetResult(int code, String message) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            showToastMessage(message, "修改成功"); // 修改成功，关闭当前页面
            // No setResult call, so the caller receives RESULT_CANCELED even after a successful
            // change.
            finish();
        } else {
            showToastMessage(message, "修改失败");
        }
    }

    // 发送修改密码验证码
    private void sendSmsCode(String mobile, CodeFront.SendCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // The event tag is the only parameter that differs from the sibling pages' code requests.
        params.put("event", "dk_reset_pwd");
        requestWithHandler("user/smscode", params,
                (code, message) -> {
                    onSmsResult(callback, code, message);
                });
    }

}
