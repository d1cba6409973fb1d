/*
 * Signs the user in with a mobile number and an SMS code. CodeFront requests the code through
 * requestSmsCode with event dk_login and learns of a successful send through sendCallback.onSent.
 * The next button runs submitLogin, which validates the inputs and posts user/smslogin; a reply
 * with the success code and data is stored as the user info and the activity finishes with
 * RESULT_OK.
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

public class ForgetPwdActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText codeInput;

    private void onLoginResult(int code, String desc, JSONObject data) {
        hideLoading();
        // A success code without data counts as a failure and shows the login-failed fallback.
        if (code == succCode && data != null) {
            saveAndFinish(data);
        } else {
            showToastMessage(desc, "登录失败");
        }
    }

    private void onCodeSent(CodeFront.SendCallback sendCallback, int code, String desc) {
        hideLoading();
        if (code == succCode) {
            sendCallback.onSent();
        } else {
            showToastMessage(desc, "获取验证码失败");
        }
    }

    private void onLoginClick(View v) {
        submitLogin();
    }
    private void requestSmsCode(String mobile, CodeFront.SendCallback sendCallback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("event", "dk_login");
        // Sent with event dk_login; the bind screen sends dk_wxu_bind to the same endpoint.
        requestWithHandler("user/smscode", params, (code, desc) -> onCodeSent(sendCallback, code, desc));
    }

    private void submitLogin() {
        String mobile = mobileInput.getText().toString();
        // Checks run in order: empty mobile, bad format, empty code; each failure focuses its
        // field and returns before loading starts.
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
        String code = codeInput.getText().toString();
        if (StringUtil.isEmpty(code)) {
            showToast("请输入验证码");
            codeInput.requestFocus();
            return;
        }
        // The loading indicator shown here is hidden in onLoginResult on every outcome.
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("captcha", code);
        requestWithObjectCallback("user/smslogin", params, (c, d, data) -> onLoginResult(c, d, data));
    }

    private void saveAndFinish(JSONObject data) {
        CacheStore.setUserInfo(this, data);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget);
        mobileInput = findViewById(R.id.layoutMobile).findViewById(R.id.etInput);
        CodeFront codeFront = findViewById(R.id.codeFront);
        // Both inputs are the etInput inside their own layout, so the layout is found first.
        codeInput = findViewById(R.id.layoutCode).findViewById(R.id.etInput);
        TextView loginBtn = findViewById(R.id.btnLogin);
        View sendBtn = findViewById(R.id.tvGetCode);
        TextView countText = findViewById(R.id.tvCount);
        // The login request is sent from btnNext.
        bindClick(findViewById(R.id.btnNext), v -> onLoginClick(v));
        codeFront.bindViews(
                mobileInput,
                codeInput,
                sendBtn,
                countText,
                (mobile, sendCallback) -> requestSmsCode(mobile, sendCallback));
    }
}
