/*
 * Shows a launch ad with a three-second countdown, then opens the home screen once. finishLaunch
 * is the single path to home, and the active flag makes it run at most once and stops it after
 * back or destroy. Tapping the ad opens its url in WebActivity; returning from there resumes this
 * activity, which then goes home.
 */
package net.rentavel.dkxy.ui.front;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;

public class LaunchActivity extends BaseActivity {

    private TextView skipButton;

    private int countdown = 3;
    private boolean active = false;
    private boolean adOpened = false;

    private void countdownTick() {
        if (!active) return;
        // Trace: countdown 3 becomes 2, then 1 on the first two ticks, updating the label; the
        // third tick, about 3 s in, reaches 0 and goes home unless the ad was opened.
        if (--countdown == 0) {
            if (!adOpened) {
                finishLaunch();
            }
            return;
        }
        skipButton.setText("跳过 " + countdown);
        handler.postDelayed(() -> countdownTick(), 1000);
    }

    private synchronized void finishLaunch() {
        if (!active) return;
        active = false;
        AppUtils.startHome(this);
        finish();
    }

    private void openAd(String url, View v) {
        adOpened = true;
        WebActivity.start(this, url);
    }

    private void onSkipClick(View v) {
        finishLaunch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_launch);
        ImageView adImg = findViewById(R.id.iv);
        skipButton = findViewById(R.id.btn);
        String url = getStringExtra("url");
        String pic = getStringExtra("pic");
        // Set before the empty-pic check, since finishLaunch does nothing while active is false.
        active = true;
        if (StringUtil.isEmpty(pic)) {
            finishLaunch();
            return;
        }
        ImageHelper.loadImage(this, adImg, pic);
        if (!StringUtil.isEmpty(url)) {
            bindClick(adImg, v -> openAd(url, v));
        }
        bindClick(skipButton, v -> onSkipClick(v));
        handler.postDelayed(() -> countdownTick(), 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adOpened) {
            finishLaunch();
        }
    }

    @Override
    public boolean shouldConsumeBack() {
        // Clearing active turns pending ticks and finishLaunch into no-ops, so back exits without
        // opening home.
        active = false;
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }
}
