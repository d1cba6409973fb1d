/*
 * Screen that shows a web page through its WebFragment, handing the fragment the "url" extra via
 * UrlProvider and handling the page's messages via JsMessageListener. The header title comes from
 * the "name" extra when one is given, otherwise from the first non-empty page title the fragment
 * reports. Messages from page script can open a photo preview, show a toast, or close the screen
 * with RESULT_OK, optionally returning a "data" string to a caller that used openForResult.
 */
package net.rentavel.comm.web;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import android.os.Bundle;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.Head;

import org.json.JSONObject;

import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;

public class WebActivity extends BaseActivity implements WebFragment.UrlProvider, WebFragment.JsMessageListener {
    private String title;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String name, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The result arrives at this fragment's onActivityResult with the given request code. It
     * carries either no extra or the "data" extra set by a serviceScope message.
     */
    public static void openForResult(Fragment fragment, String name, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), WebActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        fragment.startActivityForResult(intent, requestCode);
    }

    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before updateTitleView runs, because that method looks up the
        // header view in it.
        setContentView(getLayoutId());
        title = getNameExtra();
        updateTitleView();
    }

    public String getNameExtra() {
        return getStringExtra("name");
    }

    @Override
    public String getUrl() {
        return getStringExtra("url");
    }

    // The page title is only used when no name was passed in
    public void setPageTitle(String webTitle) {
        // Empty page titles are ignored. Once a title is set, later pages do not change it, so the
        // first non-empty page title stays.
        if (StringUtil.isEmpty(webTitle)) {
            return;
        }
        if (StringUtil.isEmpty(title)) {
            title = webTitle;
            updateTitleView();
        }
    }

    // Back first steps back through the page's history, then closes the screen
    @Override
    public boolean shouldConsumeBack() {
        // Returns false when the fragment is missing or has no history to step back through,
        // leaving the back press to the default handling.
        WebFragment fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment);
        return fragment != null && fragment.goBack();
    }

    private void updateTitleView() {
        ((Head) findViewById(R.id.head)).setTitle(title);
    }

    @Override
    public void onJsMessage(String json) {
        // Expects a JSON object with an "act" string and a "data" field; empty, unparsable or
        // unknown messages are ignored. For example,
        // {"act":"showBigPic","data":{"index":1,"pics":["a","b"]}} opens the preview at the second
        // picture, while an empty pics list opens nothing.
        JSONObject data;
        if (StringUtil.isEmpty(json)) {
            return;
        }
        JSONObject message = JsonUtil.parseJSONObject(json);
        if (message == null) {
            return;
        }
        String act = JsonUtil.getString(message, "act");
        if (StringUtil.isEmpty(act)) {
            return;
        }
        if ("showBigPic".equals(act)) {
            data = JsonUtil.getJSONObject(message, "data");
            int position = JsonUtil.getInt(data, "index");
            List photos = JsonUtil.getStringList(data, "pics");
            if (!photos.isEmpty()) {
                startActivity(ImageHelper.previewIntent(this, photos, position));
            }
        } else if ("serviceScope".equals(act)) {
            Intent intent = new Intent();
            intent.putExtra("data", JsonUtil.getString(message, "data"));
            // The raw "data" string is returned to the caller.
            setResult(RESULT_OK, intent);
            finish();
        } else if ("msg".equals(act)) {
            showToast(JsonUtil.getString(JsonUtil.getJSONObject(message, "data"), "msg"));
        } else if ("back".equals(act)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
