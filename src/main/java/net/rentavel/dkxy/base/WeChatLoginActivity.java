/*
 * Adds WeChat login on top of the share base. startWxLogin asks WeChat for an auth code with the
 * snsapi_userinfo scope. The answer arrives through the static authCode, and the next onResume
 * sends it to the server. The reply either stores the user or starts binding a mobile number.
 */
package net.rentavel.dkxy.base;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.front.BindActivity;

import org.json.JSONObject;

/**
 * WeChat login. WXEntryActivity puts the code into authCode; the next onResume exchanges it with
 * weixin/login: a known user is stored and onLoginSuccess runs, a new one binds a mobile first
 * (BindActivity, request 1001).
 */
public abstract class WeChatLoginActivity extends SharePanelActivity {

    /**
     * Static because another activity writes it. Null means no code is waiting.
     */
    public static String authCode;

    public void startWxLogin() {
        if (!checkWxInstalled()) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
    }

    public abstract void onLoginSuccess();

    @Override
    protected void onResume() {
        super.onResume();
        if (authCode == null) return;
        // Copied and cleared before the request, so a later resume does not send the same code
        // twice.
        String code = authCode;
        authCode = null;
        showLoading();
        RequestParams params = new RequestParams();
        params.put("code", code);
        requestWithObjectCallback("weixin/login", params, (c, d, data) -> onWxLoginResult(c, d, data));
    }

    private void onWxLoginResult(int code, String desc, JSONObject data) {
        hideLoading();
        // Any code other than succCode, or missing data, shows a toast built from desc and a
        // fallback text, then stops.
        if (code != succCode || data == null) {
            showToastMessage(desc, "微信登录失败");
            return;
        }
        if (!StringUtil.isEmpty(JsonUtil.getString(data, "uid"))) {
            CacheStore.setUserInfo(this, data);
            onLoginSuccess();
        } else {
            startActivityForResult(new Intent(this, BindActivity.class).putExtra("wxid", JsonUtil.getInt(data, "wxu_id")), 1001);
        }
    }
}
