/*
 * Shows the about screen. onCreate inflates the layout and wires four views to handlers: one opens
 * the vendor site in an external browser, one shows a call dialog for the hotline, and two open
 * the user agreement and privacy policy in the in-app WebActivity by relative doc path. It then
 * fills the version label from DisplayUtil.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    // 跳转浏览器打开官网
    private void openWebsite(View v) {
        Uri uri = Uri.parse("https://www.app-vendor.example");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // 拨打客服热线
    private void dialHotline(View v) {
        showCallDialog("051900000000");
    }

    // 打开用户协议
    private void openUserAgreement(View v) {
        WebActivity.start(this, "用户协议", "common/docs?type=userAgreement");
    }

    // 打开隐私政策
    private void openPrivacyPolicy(View v) {
        WebActivity.start(this, "隐私政策", "common/docs?type=privacyPolicy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Each handler takes a View only to fit the listener shape bindClick expects; the argument
        // itself is ignored.
        bindClick(findViewById(R.id.logo), this::openWebsite);
        bindClick(findViewById(R.id.phone), this::dialHotline);
        bindClick(findViewById(R.id.agree), this::openUserAgreement);
        bindClick(findViewById(R.id.privacy), this::openPrivacyPolicy);

        TextView versionText = findViewById(R.id.version);
        versionText.setText(DisplayUtil.getVersionName(this));
    }

}
