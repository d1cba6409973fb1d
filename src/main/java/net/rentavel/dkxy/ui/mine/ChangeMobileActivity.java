/*
 * First step of changing the mobile number. It shows the cached number, lets CodeFront request a
 * code for it, and posts the entered code to user/checkoldmobile. A passing check opens
 * BindMobileActivity under request 4002. Whatever that screen returns, this one then closes,
 * passing RESULT_OK upward only when the new number was bound.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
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
 * 更换手机号页面
 * 流程：验证原手机号验证码 → 验证通过跳转绑定新手机
 */
public class ChangeMobileActivity extends BaseActivity {

    private EditText captchaInput; // 验证码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        // 从缓存获取用户手机号
        String mobile = JsonUtil.getString(CacheStore.getUserInfo(this), "mobile");
        // 展示提示文本：包含当前绑定的手机号
        String text = "为保护您的账号安全，需要对现在绑定的手机号进行短信验证（"
                + mobile + "）";
        // The number shown comes from the cache, the same value handed to CodeFront below.
        TextView hintText = findViewById(R.id.text);
        hintText.setText(text);

        // 初始化验证码输入框
        captchaInput = findViewById(R.id.layout_captcha).findViewById(R.id.input);

        // 绑定「下一步」按钮点击事件
        bindClick(findViewById(R.id.next), this::onNextClick);

        // 绑定验证码发送逻辑
        CodeFront codeFront = findViewById(R.id.getCaptcha);
        // The number is supplied from the cache rather than read from an input, since this page
        // has no mobile field.
        codeFront.setup(
                captchaInput,
                (number, callback) -> {
                    // 发送原手机号验证码
                    sendSmsCode(number, callback);
                }, mobile, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 子界面返回的结果
        if (requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                // 通知上级需要刷新用户信息
                setResult(RESULT_OK);
            }
            // Closes on any result, so backing out of the new-number screen also ends this flow.
            finish();  // 完成整个流程，关闭当前页面
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击「下一步」：校验验证码并跳转绑定新手机页
    private void onNextClick(View v) {
        checkOldCaptcha();
    }

    // 校验原手机号验证码
    private void checkOldCaptcha() {
        // 校验验证码是否为空
        String captcha = captchaInput.getText().toString();
        if (StringUtil.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }

        // 调用后台接口校验
        showLoading();
        RequestParams params = new RequestParams();
        // Only the code is sent, not the number it was requested for.
        params.put("captcha", captcha);  // 原手机验证码
        requestWithHandler("user/checkoldmobile", params,
                (code, message) -> {
                    onCheckOldResult(code, message);
                });
    }

    // 校验原手机验证码结果回调
    private void onCheckOldResult(int code, String message) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            // 验证通过，跳转绑定新手机页
            Intent intent = new Intent(this, BindMobileActivity.class);
            // 4002 is the request code that onActivityResult waits for.
            startActivityForResult(intent, 4002);
        } else {
            showToastMessage(message, "验证码不正确");
        }
    }

    // 发送验证码接口回调
    private void onSmsResult(CodeFront.SendCallback callback, int code, String message) {
        // Hides the indicator that sendSmsCode showed.
        hideLoading();
        if (code == BaseActivity.succCode) {
            callback.onSent();
        } else {
            showToastMessage(message, "获取验证码失败");
        }
    }

    // 发送原手机号验证码
    private void sendSmsCode(String mobile, CodeFront.SendCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Uses a different event tag from the new-number and password pages, though all three post
        // to user/smscode.
        params.put("event", "dk_mobile_old");
        requestWithHandler("user/smscode", params,
                (code, message) -> {
                    onSmsResult(callback, code, message);
                });
    }

}
