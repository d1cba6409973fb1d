/*
 * Shows one engineer detail entry by first filling the content, date, read count and image from
 * the launching intent's extras, then requesting "v30/engineer/detail" by id and overwriting the
 * same fields and views on success. The four fields hold whichever values were shown last, so the
 * play tap uses the newest video URL.
 */
package net.rentavel.dkxy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;

public class EngineerDetailActivity extends BaseActivity {

    private String content;
    private String videoUrl;
    private String createdAt;
    private String viewCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_engineer_detail);

        TextView contentView = findViewById(R.id.detail_content);
        int id = getIntExtra("id");
        content = getStringExtra("content");
        videoUrl = getStringExtra("video");
        createdAt = getStringExtra("created_at");
        viewCount = getStringExtra("view");
        contentView.setText(content);

        TextView viewCountView = findViewById(R.id.title_value);
        TextView createdView = findViewById(R.id.created_value);
        createdView.setText(createdAt);
        // A null count still shows the label with an empty suffix, while "12" gives "阅读量12".
        viewCountView.setText(String.format("阅读量%s", viewCount == null ? "" : viewCount));

        ImageView coverView = findViewById(R.id.later_value);
        ImageHelper.load(this, coverView, videoUrl, DisplayUtil.dp2px(5.0F));
        bindClick(findViewById(R.id.play_view), (v) -> onVideoClick(v));

        RequestParams params = new RequestParams();
        params.put("id", id);
        // The three views are handed to the callback so the handler can update them without
        // looking them up again.
        requestWithObjectCallback("v30/engineer/detail", params, (code, message, data) -> onDetailLoaded(coverView, createdView, viewCountView, code, message, data));
    }

    private void onVideoClick(View view) {
        // Before the response arrives this is the extra's URL, and after a successful load it is
        // the server's.
        startActivity(new Intent(this, PlayerViewActivity.class).putExtra("video", videoUrl));
    }

    private void onDetailLoaded(ImageView coverView, TextView createdView, TextView viewCountView, int code, String message, JSONObject data) {
        // On any other code the extras stay on screen and the message is not shown.
        if (code == succCode) {
            content = JsonUtil.getString(data, "content");
            videoUrl = JsonUtil.getString(data, "video");
            createdAt = JsonUtil.getString(data, "created_at");
            viewCount = JsonUtil.getString(data, "view");

            ImageHelper.load(this, coverView, videoUrl, DisplayUtil.dp2px(5.0F));
            ((TextView) findViewById(R.id.detail_content)).setText(content);
            createdView.setText(createdAt);
            viewCountView.setText(String.format("阅读量%s", viewCount == null ? "" : viewCount));
        }
    }

}
