package app.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.mine.AboutActivity;
import net.rentavel.dkxy.ui.mine.AssetsActivity;
import net.rentavel.dkxy.ui.mine.FeedbackActivity;
import net.rentavel.dkxy.ui.mine.MyInfoActivity;
import net.rentavel.dkxy.ui.mine.NoticeListActivity;
import net.rentavel.dkxy.ui.mine.SettingActivity;
import net.rentavel.dkxy.ui.mine.SigninActivity;
import net.rentavel.dkxy.ui.mine.WorkmateActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;

import org.json.JSONObject;

import app.http.RequestParams;
import app.util.AppUtils;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util2.AppHelper;
import app.util2.AppRouter;

/**
 * reloadData sends requests only while the host HomeActivity has tab index 2 selected.
 */
public class MineFragment extends HomeActivity.TabFragment {
    private Context context;

    private View infoView;
    private TextView noticeBadge;
    private ImageView avatarView;
    private TextView gradeView;
    private TextView accountView;
    private TextView signinView;
    private TextView certView;
    private TextView amountView;
    private TextView frozenView;
    private TextView moneyView;
    private TextView scoreView;
    private View workmateDot;
    private TextView versionView;

    
    /**
     * Becomes true after the first bind, so later reloads skip the loading indicator.
     */
    private boolean loaded = false;

    private void bindUserInfo(JSONObject body) {
        loaded = true;
        // A non-blank cached face takes precedence over the avatar from the response.
        String cacheAvatar = AppRouter.getFaceCache(B());

        String avatar = CommonUtils.isBlank(cacheAvatar) ? JsonUtils.getString(body, "avatar") : cacheAvatar;
        ImageLoader.load(context, avatarView, avatar);

        gradeView.setText(JsonUtils.getString(body, "grade"));
        accountView.setText(JsonUtils.getString(body, "account"));
        // A signin of 0 shows the selectable sign-in label, and any other value shows the
        // signed-in label.
        if (JsonUtils.getInt(body, "signin") == 0) {
            signinView.setSelected(true);
            signinView.setText("签到");
        } else {
            signinView.setSelected(false);
            signinView.setText("已签到");
        }
        amountView.setText(JsonUtils.getString(body, "amount"));
        frozenView.setText(JsonUtils.getString(body, "frozen"));
        moneyView.setText(JsonUtils.getString(body, "money"));
        // isCert is compared as the string "1" here but read as an int in onWorkmateClick.
        if ("1".equals(JsonUtils.getString(body, "isCert"))) {
            certView.setText("查看");
        } else {
            certView.setText("去认证");
        }
        scoreView.setText(JsonUtils.getString(body, "score"));

        int projectNotice = JsonUtils.getInt(body, "projectNotice");
        AppRouter.setNewNoticeCountProject(B(), projectNotice);

        int otherNotice = JsonUtils.getInt(body, "otherNotice");
        AppRouter.setNewNoticeCountOther(B(), otherNotice);

        // The container stays hidden from onViewCreated until the first bind.
        infoView.setVisibility(View.VISIBLE);
    }

    public void openMyInfo() {
        Intent data = new Intent(context, MyInfoActivity.class);
        startActivityForResult(data, 4004);
    }

    private void onNoticeClick(View view) {
        Intent data = new Intent(context, NoticeListActivity.class);
        startActivityForResult(data, 4009);
    }

    private void onProfileClick(View view) {
        openMyInfo();
    }

    private void onSigninClick(View view) {
        Intent data = new Intent(B(), SigninActivity.class);
        startActivityForResult(data, 4005);
    }

    private void onAssetsClick(View view) {
        Intent data = new Intent(context, AssetsActivity.class);
        startActivityForResult(data, 4010);
    }

    private void onOrderClick(View view) {
        Intent data = new Intent(B(), OrderActivity.class);
        startActivity(data);
    }

    private void onWorkmateClick(View view) {
        JSONObject json = AppRouter.getUserIndex(context);
        // Certification is read from the stored user index, so it reflects the last saved
        // response.
        boolean isCert = JsonUtils.getInt(json, "isCert") == 1;
        if (!isCert) {
            AppHelper.showCertificationDialogFor(this);
        } else {
            Intent data = new Intent(context, WorkmateActivity.class);
            startActivity(data);
        }
    }

    private void onScoreClick(View view) { 
        WebActivity.startWithNameAndUrl(context, "积分中心", "user/score?token=" + getToken());
    }
    private void onFeedbackClick(View view) {
        Intent data = new Intent(context, FeedbackActivity.class);
        startActivity(data);
    }

    private void onSettingClick(View view) {
        Intent data = new Intent(context, SettingActivity.class);
        startActivity(data);
    }
    private void onAboutClick(View view) {
        Intent data = new Intent(context, AboutActivity.class);
        startActivity(data);
    }

    /**
     * This path runs when nothing is cached. A failure hides the info block because there is no
     * fallback, and only this path calls saveTime.
     */
    private void onUserLoaded(int code, String msg, JSONObject body) {
        hideLoading();
        if (code == BaseFragment.successCode && body != null) {
            saveTime();
            AppRouter.setUserIndex(B(), body);
            bindUserInfo(body);
        } else {
            showMessage(msg, "数据加载失败");
            infoView.setVisibility(View.GONE);
        }
    }
    /**
     * With a cached index, a failed request rebinds the cached copy so the block still shows.
     */
    private void onUserResult(JSONObject cached, int code, String msg, JSONObject body) {
        hideLoading();
        if (code == BaseFragment.successCode && body != null) {
            AppRouter.setUserIndex(B(), body);
            bindUserInfo(body);
        } else {
            bindUserInfo(cached);
        }
    }
    private void updateNoticeBadges(JSONObject body) {
        int newNoticeCount = JsonUtils.getInt(body, "newNoticeCount");
        setNoticeCount(newNoticeCount);

        int newWorkmateCount = JsonUtils.getInt(body, "newWorkmateCount");
        workmateDot.setVisibility(newWorkmateCount > 0 ? View.VISIBLE : View.GONE);
    }
    private void showVersion() {
        String str = "版本 " + AppUtils.getVersionName(context);
        versionView.setText(str);
    }
    private void refreshNoticeCount(){
        int count = AppRouter.getNewNoticeCount(B());
        setNoticeCount(count);
    }
    private void refreshGrade() {
        JSONObject json = AppRouter.getUserInfo(B());
        String grade = JsonUtils.getString(json, "grade");
        if (!CommonUtils.isBlank(grade)) {
            gradeView.setText(grade);
        }
    }
    private void setNoticeCount(int count) {
        // If the badge lookup yields null, counts are ignored. Counts above 99 show "99+" (150
        // gives "99+"), and zero or negative hides the badge.
        if (noticeBadge == null) return;
        if (count <= 0) {
            noticeBadge.setVisibility(View.GONE);
        } else {
            String text;
            if (count > 99) {
                text = "99+";
            } else {
                text = String.valueOf(count);
            }
            noticeBadge.setText(text);
            noticeBadge.setVisibility(View.VISIBLE);
        }
    }
    private void loadAvatar(String url) {
        ImageLoader.load(context, avatarView, url);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }
    @Override
    public void reloadData() {
        FragmentActivity act = r();
        if (!(act instanceof HomeActivity)) return;
        HomeActivity home = (HomeActivity) act;
        int tabIndex = home.currentTabIndex();
        // Nothing is requested unless tab 2 is current.
        if (tabIndex != 2) return;

        if(!loaded)showLoading();

        RequestParams params = new RequestParams();
        // The cache decides which call is made. With no cache, postRequestWithJson is used.
        // Otherwise postRequestAsync runs, with this snapshot captured as the fallback.
        JSONObject cached = AppRouter.getUserIndex(B());
        if (cached == null) {
            postRequestWithJson("v30/user/index", params, (code, msg, body) -> {
                onUserLoaded(code, msg, body);
            });
        } else {
            postRequestAsync("v30/user/index", params, (code, msg, body) -> {
                onUserResult(cached, code, msg, body);
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click handlers and bindUserInfo use context, so it is set before any of them can run.
        context = B();
        infoView = view.findViewById(R.id.container);
        infoView.setVisibility(View.GONE);

        noticeBadge = (TextView) infoView.findViewById(R.id.notice_badge);
        avatarView = (ImageView) infoView.findViewById(R.id.avatar);
        gradeView = (TextView) infoView.findViewById(R.id.grade);
        accountView = (TextView) infoView.findViewById(R.id.account);
        signinView = (TextView) infoView.findViewById(R.id.signin);
        certView = (TextView) infoView.findViewById(R.id.cert);
        amountView = (TextView) infoView.findViewById(R.id.amount);
        frozenView = (TextView) infoView.findViewById(R.id.frozen);
        moneyView = (TextView) infoView.findViewById(R.id.money);
        
        workmateDot = view.findViewById(R.id.workmate_dot);
        // Stays hidden until the registered callback reports a positive newWorkmateCount.
        workmateDot.setVisibility(View.GONE); 

        setClickListener(view.findViewById(R.id.notice), this::onNoticeClick);
        setClickListener(view.findViewById(R.id.profile), this::onProfileClick);
        setClickListener(signinView, this::onSigninClick);
        setClickListener(view.findViewById(R.id.assets), this::onAssetsClick);
        setClickListener(view.findViewById(R.id.order), this::onOrderClick);
        setClickListener(view.findViewById(R.id.workmate), this::onWorkmateClick);

        View scoreRow = view.findViewById(R.id.score);
        scoreView = (TextView) scoreRow.findViewById(R.id.value);
        setClickListener(scoreRow, this::onScoreClick);

        setClickListener(view.findViewById(R.id.feedback), this::onFeedbackClick);

        setClickListener(view.findViewById(R.id.settings), this::onSettingClick);

        View aboutRow = view.findViewById(R.id.about);
        versionView = (TextView) aboutRow.findViewById(R.id.value);
        showVersion();
        setClickListener(aboutRow, this::onAboutClick);

        // Skipped while isFirstLoad() is true.
        if (!isFirstLoad()) {
            reloadData();
        }

        refreshNoticeCount();

        // Registered under "MineFragment". G0 removes it by the same key, so both strings must
        // match.
        AppHelper.putCallback("MineFragment", body -> {
            updateNoticeBadges(body);
        });
    }
    @Override
    public void G0() {
        super.G0();
        AppHelper.removeCallback("MineFragment");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes must match those passed when the screens are opened. 4004 updates the
        // avatar and grade locally without a new request. 4005 and 4009 act whatever the result
        // code is. Other codes fall through to super.
        if (requestCode == 4004 && resultCode == Activity.RESULT_OK) { 
            if (data != null) {
                String avatar = data.getStringExtra("avatar");
                if (!CommonUtils.isBlank(avatar)) {
                    loadAvatar(avatar);
                }
            }
            refreshGrade();
            return;
        }
        if (requestCode == 4005) { 
            reloadData();
            return; 
        }
        if (requestCode == 4008 && resultCode == Activity.RESULT_OK) { 
            reloadData();
            return; 
        }
        if (requestCode == 4009) { 
            refreshNoticeCount();
            return; 
        }
        if (requestCode == 4010 && resultCode == Activity.RESULT_OK) {
            reloadData();
            return; 
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
