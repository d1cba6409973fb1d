/*
 * Shows the welcome layout, waits one second, asks index/ad for a launch ad, then opens
 * LaunchActivity with its pic and url and finishes. adPending, set in onCreate, gates both the
 * delayed request and its reply.
 */
package net.rentavel.dkxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.AppForegroundUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.front.LaunchActivity;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private final Handler adHandler = new Handler();
    /**
     * Back and destroy clear this flag, so neither the delayed request nor its reply acts after
     * leaving.
     */
    private boolean adPending = false;

    private void requestAd() {
        if (!adPending) return;
        requestWithObjectCallback("index/ad", new RequestParams(), (code, desc, data) -> onAdLoaded(code, desc, data));
    }

    private void onAdLoaded(int code, String desc, JSONObject data) {
        if (!adPending) return;
        String pic = null;
        String url = null;
        // On a failed reply pic and url stay null, and LaunchActivity is still opened with them.
        if (code == succCode) {
            pic = JsonUtil.getString(data, "pic");
            url = JsonUtil.getString(data, "url");
        }
        startActivity(new Intent(this, LaunchActivity.class).putExtra("pic", pic).putExtra("url", url));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);
        adPending = true;
        AppForegroundUtil.register(this);
        // The request waits 1 s; leaving during that time clears adPending, so requestAd then does
        // nothing.
        adHandler.postDelayed(() -> requestAd(), 1000);
    }

    @Override
    public boolean shouldConsumeBack() {
        adPending = false;
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        adPending = false;
        super.onDestroy();
    }
}
