/*
 * Handles WeChat API callbacks by passing the launching intent to wxApi and storing any auth code
 * in WeChatLoginActivity's static field.
 */
package net.rentavel.dkxy.wxapi;

import android.os.Bundle;

import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.base.WeChatLoginActivity;

public class WXEntryActivity extends SharePanelActivity {
  @Override
  public void onAuthCode(String authCode) {
    WeChatLoginActivity.authCode = authCode;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // wxApi must be set up before handleIntent is called.
    initWxApi();
    wxApi.handleIntent(getIntent(), this);
  }
}
