/*
 * Loads today's sign-in card with one retried request to "user/signin" and shows its picture, date
 * and words, keeping the content hidden until a successful response arrives. The status label
 * reads "待完成" unless the response's shareok is "1", and it is cleared when the invite screen
 * returns RESULT_OK.
 */
package net.rentavel.dkxy.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class SigninActivity extends BaseActivity {

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        View contentLayout = findViewById(R.id.contentLayout);
        // Only a successful response makes the content visible; after a failure it stays hidden
        // and a toast is shown.
        contentLayout.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        // The callback captures contentLayout so the handler can reveal it once the data is shown.
        requestWithRetry("user/signin", params, (code, msg, json) -> handleSigninResponse(contentLayout, code, msg, json));

        View inviteRow = findViewById(R.id.inviteRow);

        bindClick(inviteRow, this::onInviteClick);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3300 && resultCode == Activity.RESULT_OK) {
            // statusText is set only once showSigninInfo has run, so an invite result that arrives
            // before a successful load changes nothing.
            if (statusText != null) statusText.setText("");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onInviteClick(View v) {
        startActivityForResult(new Intent(this, InviteActivity.class), 3300);
    }

    private void handleSigninResponse(View contentLayout, int resultCode, String msg, JSONObject json) {
        if (resultCode == succCode) {
            showSigninInfo(json);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            showToastMessage(msg, "获取数据失败");
        }
    }

    private void showSigninInfo(JSONObject json) {
        if (!StringUtil.isEmpty(JsonUtil.getString(json, "signmsg")))
            showToast(JsonUtil.getString(json, "signmsg"));

        ImageView pictureView = findViewById(R.id.pictureView);
        // The picture spans the screen width minus 23dp; for example, a 1080 px screen at density
        // 3 gives 1080 − 69 = 1011 px.
        int pictureWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(23.0F);
        DisplayUtil.setViewWidth(pictureView,pictureWidth);
        ImageHelper.loadImage(this,pictureView, JsonUtil.getString(json, "pic"));

        TextView dateView = findViewById(R.id.dateView);
        dateView.setText(JsonUtil.getString(json, "date"));

        TextView wordsView = findViewById(R.id.wordsView);
        wordsView.setText(JsonUtil.getString(json, "words"));

        statusText = findViewById(R.id.statusText);
        // Only the string "1" counts as shared; any other value, including a missing key, shows
        // 待完成.
        boolean done = "1".equals(JsonUtil.getString(json, "shareok"));
        statusText.setText(done ? "" : "待完成");
    }

}
