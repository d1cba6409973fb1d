/*
 * Builds the account settings screen as a list of rows, each opening another screen, a confirm
 * dialog or a server request. The mobile and wx-binding rows read the user info JSON held by
 * CacheStore. They are re-read after the mobile-change screen returns RESULT_OK, after a login
 * succeeds, and after an unbind, whose response replaces the cached user info. The wx row decides
 * between binding and unbinding from its own displayed text. Cancelling the account takes two
 * confirmations before the request, and its success calls AppUtils.logout.
 */
package net.rentavel.dkxy.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.CacheUtil;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.WeChatLoginActivity;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.data.AppUtils;

import org.json.JSONObject;

public class SettingActivity extends WeChatLoginActivity {

    private TextView cacheSizeText, wechatBindText, mobileText, versionText;
    private int mode = 1;

    private void refreshCacheSize() {
        // Any exception from CacheUtil is swallowed, and the row keeps its previous text.
        try {
            String size = CacheUtil.getCacheSize(this);
            cacheSizeText.setText(size);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        View rightsRow = findViewById(R.id.rightsRow);

        View cacheRow = findViewById(R.id.cacheRow);
        cacheSizeText = cacheRow.findViewById(R.id.rowValueView);
        refreshCacheSize();

        View wxRow = findViewById(R.id.wxRow);
        wechatBindText = wxRow.findViewById(R.id.rowValueView);
        refreshWechatStatus();

        View mobileRow = findViewById(R.id.mobileRow);
        mobileText = mobileRow.findViewById(R.id.rowValueView);
        refreshMobile();

        View pwdRow = findViewById(R.id.pwdRow);

        View cancelAccountRow = findViewById(R.id.cancelAccountRow);

        View versionRow = findViewById(R.id.versionRow);
        versionText = versionRow.findViewById(R.id.rowValueView);
        refreshVersion();

        View logoutView = findViewById(R.id.logoutView);

        bindClick(rightsRow, this::onRightsClick);

        bindClick(cacheRow, this::onClearCacheClick);
        bindClick(pwdRow, this::onChangePasswordClick);
        bindClick(mobileRow, this::onChangeMobileClick);
        bindClick(wxRow, this::onWechatBindClick);
        bindClick(cancelAccountRow, this::onCancelAccountClick);
        bindClick(versionRow, this::onAboutClick);

        bindClick(logoutView, this::onLogoutClick);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the mobile-change screen (request 4002) re-reads the
        // number; every other result goes to the base class.
        if (requestCode == 4002 && resultCode == Activity.RESULT_OK) {
            refreshMobile();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Overrides the base class's login hook; it re-reads the cached user info to update the
        // binding row.
        showToast("绑定成功");
        refreshWechatStatus();
    }

    private void onRightsClick(View v) {
        startActivity(new Intent(this, RightsSettings.class));
    }

    private void onClearCacheClick(View v) {
        showClearCacheDialog();
    }

    private void onChangePasswordClick(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void onChangeMobileClick(View v) {
        Intent intent = new Intent(this, ChangeMobileActivity.class);
        startActivityForResult(intent, 4002);
    }

    private void onWechatBindClick(View v) {
        onWechatClick();
    }

    private void onCancelAccountClick(View v) {
        showCancelAccountDialog();
    }

    private void onAboutClick(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void onLogoutClick(View v) {
        confirmLogout();
    }

    private void refreshMobile() {
        String cellphone = JsonUtil.getString(CacheStore.getUserInfo(this), "mobile");
        mobileText.setText(cellphone);
    }

    private void refreshWechatStatus() {
        JSONObject userInfo = CacheStore.getUserInfo(this);
        // Only wxu_bind equal to 1 counts as bound, and a bound account with an empty wxu_nickname
        // shows "已绑定". The row text is therefore non-empty exactly when bound, which onWechatClick
        // relies on.
        if (JsonUtil.getInt(userInfo, "wxu_bind") == 1) {
            String nickname = JsonUtil.getString(userInfo, "wxu_nickname");
            if (StringUtil.isEmpty(nickname)) nickname = "已绑定";
            wechatBindText.setText(nickname);
        } else {
            wechatBindText.setText("");
        }
    }

    private void refreshVersion() {
        String version = "版本 " + DisplayUtil.getVersionName(this);
        versionText.setText(version);
    }

    private void onWechatClick() {
        // Blank text after trimming means unbound and starts startWxLogin; any other text offers
        // to unbind.
        if (StringUtil.isEmpty(wechatBindText.getText().toString().trim())) {
            startWxLogin();
        } else {
            showConfirmDialogSimple("解绑微信", "确定", () -> requestUnbindWechat(), "取消", null, true);
        }
    }

    private void requestUnbindWechat() {
        showLoading();
        requestWithObjectCallback("weixin/unbind", new RequestParams(), this::handleUnbindResponse);
    }

    private void showClearCacheDialog() {
        showConfirmDialogSimple("清除系统缓存", "清除", () -> clearCache(), "取消", null, true);
    }

    private void clearCache() {
        // Both CacheUtil.clearCache and CacheStore.clearAll run before the size is measured again.
        CacheUtil.clearCache(this);
        CacheStore.clearAll(this);
        showToast("清除完成");
        refreshCacheSize();
    }

    private void showCancelAccountDialog() {
        // First of two confirmations: choosing 继续操作 posts the second dialog through
        // showKillAccountDelayed, and only that second dialog sends the request.
        showConfirmDialogSimple("注销将永久删除账号信息，并清空所有收益", "继续操作", () -> showKillAccountDelayed(), "再想想", null, false);
    }

    private void showKillAccountConfirm() {
        showConfirmDialogSimple("确定注销当前账号，注销后不可恢复", "确定注销", () -> requestKillAccount(), "再想想", null, false);
    }

    private void requestKillAccount() {
        showLoading();
        requestWithObjectCallback("user/killaccount", new RequestParams(), this::handleKillAccountResponse);
    }

    private void handleUnbindResponse(int resultCode, String message, JSONObject json) {
        hideLoading();
        if (resultCode == succCode && json != null) {
			// The response JSON replaces the cached user info, so refreshWechatStatus reads the
			// post-unbind wxu_bind from it.
			CacheStore.setUserInfo(this, json);
			refreshWechatStatus();
			showToast("解绑成功");
		} else {
			showToastMessage(message, "解绑失败");
		}
    }

    private void showKillAccountDelayed() {
        // handler is inherited; the second confirm dialog is posted to appear 100 ms after this
        // call.
        handler.postDelayed(() -> showKillAccountConfirm(), 100);
    }

    private void handleKillAccountResponse(int resultCode, String message, JSONObject json) {
        hideLoading();
        if (resultCode == succCode && json != null) {
			// Only a success with a non-null body logs out; on failure the user stays on this
			// screen and sees a toast.
			AppUtils.logout(this);
		} else {
			showToastMessage(message, "注销失败");
		}
    }

}
