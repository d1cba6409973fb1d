/*
 * Binds a mobile number to the account given by the wxid extra. The CodeFront widget handles the
 * code button and counter and calls requestSmsCode with event dk_wxu_bind, learning of a
 * successful send through sendCallback.onSent. The next button runs submitBind, which checks the
 * inputs and posts weixin/bindmobile; a successful reply with data is saved as the user info and
 * the activity finishes with RESULT_OK.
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

public class BindActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText codeInput;
    private int wxId;

    private void onBindResult(int code, String desc, JSONObject data) {
        hideLoading();
        String fallbackMsg = "绑定失败";
        // Success needs both the success code and non-null data; success without data keeps the
        // failure fallback text and leaves the screen open.
        if (code == succCode) {
            if (data != null) {
                fallbackMsg = "绑定成功";
                saveAndFinish(data);
            }
        }
        // Runs in every case, even after saveAndFinish has already called finish on success.
        showToastMessage(desc, fallbackMsg);
    }

    private void onCodeSent(CodeFront.SendCallback sendCallback, int code, String desc) {
        hideLoading();
        if (code == succCode) {
            // Only a successful send is reported to CodeFront; a failed one just shows a toast.
            sendCallback.onSent();
        } else {
            showToastMessage(desc, "获取验证码失败");
        }
    }

    private void onBindClick(View v) {
        submitBind();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
    private void requestSmsCode(String mobile, CodeFront.SendCallback sendCallback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("event", "dk_wxu_bind");
        requestWithHandler("user/smscode", params, (code, desc) -> onCodeSent(sendCallback, code, desc));
    }

    private void submitBind() {
        String mobile = mobileInput.getText().toString();
        // Checks run in order: mobile present, mobile format, code present; the first failure
        // shows a toast, focuses that field and sends nothing.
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
        showLoading();
        RequestParams params = new RequestParams();
        // wxu_id is the wxid extra read in onCreate.
        params.put("wxu_id", wxId);
        params.put("mobile", mobile);
        params.put("captcha", code);
        requestWithObjectCallback("weixin/bindmobile", params, (c, d, data) -> onBindResult(c, d, data));
    }

    private void saveAndFinish(JSONObject data) {
        CacheStore.setUserInfo(this, data);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bind);
        wxId = getIntExtra("wxid");
        // Both inputs share the id etInput, so each is looked up inside its own layout.
        mobileInput = findViewById(R.id.layoutMobile).findViewById(R.id.etInput);
        codeInput = findViewById(R.id.layoutCode).findViewById(R.id.etInput);
        View sendBtn = findViewById(R.id.tvGetCode);
        TextView countText = findViewById(R.id.tvCount);
        bindClick(findViewById(R.id.btnNext), v -> onBindClick(v));
        bindClick(findViewById(R.id.btnBack), v -> onBackClick(v));
        ((CodeFront) findViewById(R.id.codeFront)).bindViews(
                mobileInput,
                codeInput,
                sendBtn,
                countText,
                (mobile, sendCallback) -> requestSmsCode(mobile, sendCallback));
    }
}
