/*
 * Shows the invite page, links to the invitee list, and fetches share details from
 * "user/shareinvite" to set up the share button. The button is wired and shown only when that
 * request succeeds; otherwise it is hidden. getUrl supplies a token-bearing path through
 * WebFragment.UrlProvider. After a share completes, the page reports it to "user/shareok" and sets
 * an OK result.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.web.WebFragment;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.SharePanelActivity;

import org.json.JSONObject;

public class InviteActivity extends SharePanelActivity implements WebFragment.UrlProvider {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        View inviteListRow = findViewById(R.id.list);
        bindClick(inviteListRow, view -> openInviteList(view));

        View shareView = findViewById(R.id.btn_submit);
        // The share view is captured so the callback can wire it and set its visibility once the
        // response arrives; until then the layout's own visibility applies.
        requestWithObjectCallback("user/shareinvite", new RequestParams(), (code, msg, data) -> bindShareButton(shareView, code, msg, data));
    }

    private void openInviteList(View view) {
        Intent intent = new Intent(this, InviteListActivity.class);
        startActivity(intent);
    }

    @Override
    public String getUrl() {
        // The token is sent as the token query value.
        return "user/invite?token=" + getToken();
    }

    private void bindShareButton(View shareView, int code, String msg, JSONObject data) {
        int visibility;
        if (code == BaseActivity.succCode) {
            // The values are read once here and captured by the click lambda, so every later click
            // reuses this response.
            final String shareTitle = JsonUtil.getString(data, "shareTitle");
            final String shareContent = JsonUtil.getString(data, "shareContent");
            final String shareUrl = JsonUtil.getString(data, "shareUrl");
            bindClick(shareView, view -> sendWxMoments(shareTitle, shareContent, shareUrl, view));
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        shareView.setVisibility(visibility);
    }

    private void sendWxMoments(String title, String content, String url, View view) {
        showShareDialog(title, content, url, "推荐象与电咖");
    }

    @Override
    public void onShareSuccess() {
        showToast("分享成功");
        dismissOverlay();
        // The OK result is set right after the report is sent; no reply is awaited.
        requestSimple("user/shareok", new RequestParams());
        setResult(RESULT_OK);
    }
}
