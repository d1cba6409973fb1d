/*
 * Binds a new mobile number after the old one has been verified. CodeFront drives the get-code
 * button and calls sendSmsCode with the number. The server's answer reaches onSmsResult, which
 * tells CodeFront through its callback that the code was sent. Submitting validates the number and
 * code and posts user/bindnewmobile. On success it writes the new number into the cached user info
 * and returns RESULT_OK, which ChangeMobileActivity passes on under request 4002.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.CodeFront;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

/**
 * 绑定新手机号页面
 * 流程：输入新手机号 + 验证码 → 调用接口绑定新手机号 → 更新缓存 → 返回上一页
 */
public class BindMobileActivity extends BaseActivity {

    private EditText mobileInput;   // 新手机号输入框
    private EditText captchaInput;  // 验证码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        // 手机号输入框（通过include的layout_code获取）
        mobileInput = findViewById(R.id.layout_code)
                .findViewById(R.id.input);
        // 验证码输入框（通过include的layout_captcha获取）
        captchaInput = findViewById(R.id.layout_captcha)
                .findViewById(R.id.input);

        // 绑定「完成」按钮点击事件
        bindClick(findViewById(R.id.submit), this::onSubmitClick);

        // 绑定手机验证码发送逻辑
        CodeFront codeFront = findViewById(R.id.getCaptcha);
        codeFront.bindViews(
                mobileInput, captchaInput, null, null,
                // 验证码发送回调
                (mobile, callback) -> {
                    sendSmsCode(mobile, callback);
                });
    }

    // 点击「完成」按钮提交绑定
    private void onSubmitClick(View v) {
        submitNewMobile();
    }

    // 提交新手机号绑定请求
    private void submitNewMobile() {
        // 校验新手机号
        String mobile = mobileInput.getText().toString();
        // Emptiness is tested before format, so each case gets its own message.
        if (StringUtil.isEmpty(mobile)) {
            showToast("请输入手机号");
            mobileInput.requestFocus();
            return;
        }

        if (!StringUtil.isMobile(mobile)) {
            showToast("手机号格式有误");
            mobileInput.requestFocus();
            return;
        }

        // 校验验证码
        String captcha = captchaInput.getText().toString();
        if (StringUtil.isEmpty(captcha)) {
            showToast("请输入验证码");
            captchaInput.requestFocus();
            return;
        }

        // 显示加载框并调用绑定接口
        showLoading();
        RequestParams params = new RequestParams();
        // Both values are read at submit time; the mobile is also captured by the result lambda
        // below.
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        requestWithObjectCallback("user/bindnewmobile",
                params,
                (code, message, object) -> onChangeResult(mobile, code, message, object));
    }

    // 更新用户信息
    private void finishWithUser(JSONObject object) {
        // 更新用户信息缓存
        CacheStore.setUserInfo(this, object);

        // 返回成功结果给上一页
        setResult(RESULT_OK);
        finish();
    }

    // 绑定新手机号结果回调
    private void onChangeResult(String mobile,
                                int code, String message, JSONObject object) {
        hideLoading();
        // A success code with a null body is treated as failure and shows the failure message.
        if (code == BaseActivity.succCode && object != null) {
            // 从缓存获取原有用户信息，更新手机号
            JSONObject userInfo = CacheStore.getUserInfo(this);
            // Only the mobile key changes; the rest of the cached user info is kept and written
            // back whole.
            JsonUtil.put(userInfo, "mobile", mobile);   // 更新手机号
            finishWithUser(userInfo);
            showToast("更换手机号成功");
        } else {
            showToastMessage(message, "更换手机号失败");
        }
    }

    // 发送验证码接口回调
    private void onSmsResult(CodeFront.SendCallback callback, int code, String message) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            // CodeFront is told the code was sent only on success; on failure the callback is not
            // invoked.
            callback.onSent();
        } else {
            showToastMessage(message, "获取验证码失败");
        }
    }

    // 发送短信验证码
    private void sendSmsCode(String mobile, CodeFront.SendCallback callback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // This event tag differs from the tags the sibling pages send to the same user/smscode
        // endpoint.
        params.put("event", "dk_mobile_new");
        requestWithHandler("user/smscode",
                params,
                (code, message) -> {
                    onSmsResult(callback, code, message);
                });
    }

}
