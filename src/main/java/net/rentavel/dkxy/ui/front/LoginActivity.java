/*
 * Runs the login screen, which has a verification-code mode (loginMode 0) and a password mode
 * (loginMode 1), plus the inherited startWxLogin flow. In code mode, CodeFront takes the phone and
 * code fields and calls back into requestSmsCode to ask the server for a code. The login button
 * checks the agreement flag and the inputs, then posts to user/smslogin or user/login. Any
 * successful login stores the response through CacheStore. If hasPwd is not 1, SetActivity opens
 * with request code 1003, and its return in onActivityResult leads to HomeActivity.
 */
package net.rentavel.dkxy.ui.front;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.comm.biz.CodeFront;
import net.rentavel.comm.dialog.PrivacyDialog;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.WeChatLoginActivity;
import net.rentavel.dkxy.data.AgreementHelper;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;

import org.json.JSONObject;

public class LoginActivity extends WeChatLoginActivity {

    /** 0 验证码登录；1 密码登录 */
    private int loginMode = 0;
    /** 起始未勾选，点击协议区域切换勾选状态 */
    private boolean agreed = false;

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private View agreementCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        if (getBooleanExtraWithDefault("checkVersion",false)) {
            requestVersion("2.0.2");
        }
        AgreementHelper.checkAgreement(this);
        View phoneBox = findViewById(R.id.et_account);
        phoneInput = phoneBox.findViewById(R.id.edt);

        View passwordBox = findViewById(R.id.et_pwd);
        passwordInput = passwordBox.findViewById(R.id.edt);

        CodeFront codeFront = findViewById(R.id.cdf_code);
        View captchaBox = findViewById(R.id.et_code);
        captchaInput = captchaBox.findViewById(R.id.edt);
        View captchaButton = findViewById(R.id.tv_getcode);
        TextView captchaPhoneView = findViewById(R.id.tv_login_account);

        agreementCheck = findViewById(R.id.iv_agreement);
        View agreementBar = findViewById(R.id.ll_agreement);

        // The whole agreement row toggles the checkbox, not just the icon, so taps anywhere on the
        // bar flip the agreed flag.
        bindClick(agreementBar, v -> onAgreementClick(v));
        bindClick(findViewById(R.id.confirm), v -> onLoginClick(v));
        bindClick(findViewById(R.id.wx_login), v -> onWxLoginClick(v));


        // CodeFront does not send SMS itself; it calls this lambda with the phone it read and a
        // callback, which requestSmsCode fires only after the server confirms.
        codeFront.bindViews(phoneInput, captchaInput, captchaButton, captchaPhoneView, (phone, sendCallback) ->requestSmsCode(phone, sendCallback));

        SpannableStringBuilder agreementSpan = new SpannableStringBuilder();
        agreementSpan.append("我已阅读并同意");
        // Each link span is built with a relative docs path, so tapping it opens the user
        // agreement or the privacy policy rather than toggling the checkbox.
        agreementSpan.append(PrivacyDialog.makeLinkSpan(this, "用户协议", "common/docs?type=userAgreement"));
        agreementSpan.append("和");
        agreementSpan.append(PrivacyDialog.makeLinkSpan(this, "隐私政策", "common/docs?type=privacyPolicy"));
        agreementSpan.append("，未注册过的手机号码将自动创建象与电咖账号");
        TextView agreementText = findViewById(R.id.tv_agreement);
        agreementText.setText(agreementSpan);
        // Without LinkMovementMethod the clickable spans would render but ignore taps; the
        // transparent highlight stops the tapped link from flashing a colored background.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(R.color.transparent));

        TextView switchBtn = findViewById(R.id.tv_lg2);
        View headerBar = findViewById(R.id.rl_lg1);
        TextView titleText = headerBar.findViewById(R.id.tv_title);
        View wechatFooter = findViewById(R.id.ll_wx);

        // The lambda captures these views from onCreate, so toggleLoginMode gets them as
        // parameters instead of keeping them as fields.
        bindClick(switchBtn, v -> toggleLoginMode(codeFront, passwordBox, switchBtn, titleText, agreementBar, agreementText, wechatFooter, v));
    }


    /**
     * The event value dk_login tells the server which flow the code is for; SetPwdActivity sends
     * different events for the same endpoint.
     */
    private void requestSmsCode(String phone, CodeFront.SendCallback sendCallback) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        params.put("event", "dk_login");
        requestWithHandler("user/smscode", params, (code, msg) -> onSmsCodeResult(sendCallback, code, msg));
    }

    private void onSmsCodeResult(CodeFront.SendCallback sendCallback, int code, String msg) {
        hideLoading();
        // Only on success is sendCallback.onSent() called, so a failed request leaves CodeFront's
        // button in its pre-send state.
        if (code == succCode) {
            sendCallback.onSent();
        } else {
            showToastMessage(msg,"获取验证码失败");
        }
    }

    /**
     * Password mode hides the agreement row and text, which matches onLoginClick skipping the
     * agreement check when loginMode is 1. The WeChat footer goes INVISIBLE rather than GONE, so
     * it keeps its space in the layout.
     */
    private void toggleLoginMode(CodeFront codeFront, View passwordLayout, TextView switchBtn, TextView titleText, View agreementBar, TextView agreementText, View wechatFooter, View v) {
        if (loginMode == 0) {
            loginMode = 1;
            codeFront.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            switchBtn.setText("验证码登录");
            titleText.setText("密码登录");
            agreementBar.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
            wechatFooter.setVisibility(View.INVISIBLE);
        } else {
            loginMode = 0;
            passwordLayout.setVisibility(View.GONE);
            codeFront.setVisibility(View.VISIBLE);
            switchBtn.setText("密码登录");
            titleText.setText("Hello，欢迎您");
            agreementBar.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
            wechatFooter.setVisibility(View.VISIBLE);
        }
    }

    private void onAgreementClick(View v) {
        // agreementCheck is assigned in onCreate, so this guard only matters if a click arrives
        // before that lookup or the view is absent.
        if (agreementCheck == null) return;
        agreed = !agreed;
        agreementCheck.setSelected(agreed);
    }

    private void onLoginClick(View v) {
        DisplayUtil.hideKeyboard(this);
        // The agreement is required only in code mode, since that mode can create a new account
        // for an unregistered number.
        if (loginMode != 1 && !agreed) {
            showToast("请勾选同意平台协议");
            return;
        }
        String phone = phoneInput.getText().toString();
        if (StringUtil.isEmpty(phone)) {
            showToast("请输入手机号");
            phoneInput.requestFocus();
            return;
        }
        // Order matters: the empty check runs first, so an empty field gets the enter-phone toast
        // instead of the format-error toast.
        if (!StringUtil.isMobile(phone)) {
            showToast("手机号格式有误");
            phoneInput.requestFocus();
            return;
        }

        if (loginMode == 1) {
            String password = passwordInput.getText().toString();
            if (StringUtil.isEmpty(password)) {
                showToast("请输入密码");
                passwordInput.requestFocus();
                return;
            }
            // If a request is already running, the click is ignored so that repeated taps don't
            // send duplicate password logins.
            if (isBusy()) return;
            showLoading();
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            params.put("password", password);
            requestWithObjectCallback("user/login", params, (code, msg, resp) -> onPasswordLoginResult(code, msg, resp));
        } else {
            String captcha = captchaInput.getText().toString();
            if (StringUtil.isEmpty(captcha)) {
                showToast("请输入验证码");
                captchaInput.requestFocus();
                return;
            }
            showLoading();
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            params.put("captcha", captcha);
            requestWithObjectCallback("user/smslogin", params, (code, msg, resp) -> onSmsLoginResult(code, msg, resp));
        }
    }

    /**
     * On success the loading indicator is left showing while handleLoginSuccess caches the user
     * and navigates away; it is hidden only on failure.
     */
    private void onPasswordLoginResult(int code, String msg, JSONObject resp) {
        if (code == succCode && resp != null) {
            handleLoginSuccess(resp);
        } else {
            hideLoading();
            showErrorToast(msg, "登录失败");
        }
    }

    private void onSmsLoginResult(int code, String msg, JSONObject resp) {
        hideLoading();
        if (code == succCode && resp != null) {
            handleLoginSuccess(resp);
        } else {
            showToastMessage(msg, "登录失败");
        }
    }

    private void handleLoginSuccess(JSONObject resp) {
        CacheStore.setUserInfo(this, resp);
        // For example, a response with hasPwd 0 sends the user to SetActivity to create a password
        // first, while hasPwd 1 goes straight home.
        boolean hasPwd = JsonUtil.getInt(resp, "hasPwd") == 1;
        if (!hasPwd) {
            // Request code 1003 is handled in onActivityResult, which goes home whatever
            // SetActivity returns, so backing out without setting a password still completes
            // login.
            startActivityForResult(new Intent(this, SetActivity.class), 1003);
        } else {
            goHome();
        }
    }

    private void goHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onLoginSuccess() {
        showLoading();
        goHome();
    }

    private void onWxLoginClick(View v) {
        startWxLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1001 and 1002 go home only with RESULT_OK. Code 1003 goes home unconditionally.
        // Any other code is passed to the base class, which may be handling its own WeChat
        // results.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            goHome();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            goHome();
        } else if (requestCode == 1003) {
            goHome();
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
