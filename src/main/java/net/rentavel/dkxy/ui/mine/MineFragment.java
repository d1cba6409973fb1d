/*
 * Builds the "mine" tab: a header with avatar, grade, VIP flag, account, sign-in state, balances,
 * certification text, upgrade entry and score, plus rows that open other screens. refreshData
 * loads "user/index", but only while the host HomeActivity shows page 2. With no cached index it
 * retries and hides the header on failure; with a cache it makes a plain request and binds the
 * cached copy on failure. bindUserInfo fills the header and writes the VIP flag and notice counts
 * back to CacheStore. A callback registered under "MineFragment" in onViewCreated keeps the badges
 * current until onDestroyView removes it, and onActivityResult maps each request code to a
 * refresh.
 */
package net.rentavel.dkxy.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;

import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class MineFragment extends HomeActivity.HomeTabFragment {
    /**
     * Set only by bindUserInfo. While it is false, every refreshData call runs showLoading before
     * requesting.
     */
    private boolean loaded = false;

    /**
     * Taken from getContext() in onViewCreated; the click handlers and loadAvatar use it, so they
     * rely on the view having been created.
     */
    private Context context;
    /**
     * Header container. It stays GONE until bindUserInfo finishes, and it is hidden again when a
     * load without cache fails.
     */
    private View infoView;

    /**
     * Null until onViewCreated runs, which is why setNoticeCount checks it before use.
     */
    private TextView noticeBadge;
    private ImageView avatarView;
    private TextView nicknameText;
    private View vipBadge;
    private TextView accountText;
    private TextView signinButton;
    private TextView certText;
    private TextView amountText;
    private TextView frozenText;
    private TextView moneyText;
    private View upgradeView;
    private View workmateBadge;
    private TextView scoreText;

    /**
     * Uses request code 4004; onActivityResult then reloads the avatar and grade locally without a
     * network refresh.
     */
    public void openMyInfo() {
        startActivityForResult(new Intent(context, MyInfoActivity.class), 4004);
    }

    private void onScoreClick(View v) {
        // The login token is passed to the score page as its token query parameter.
        String url = "user/score?token=" + getToken();
        WebActivity.start(context, "积分中心", url);
    }

    private void onFeedbackClick(View v) {
        startActivity(new Intent(context, FeedbackActivity.class));
    }

    private void onSettingClick(View v) {
        startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();

        infoView = view.findViewById(R.id.ll_head);
        // Hidden so that empty fields never show before the first successful bind.
        infoView.setVisibility(View.GONE);
        noticeBadge = infoView.findViewById(R.id.tv_noticeCount);
        avatarView = infoView.findViewById(R.id.iv_avatar);
        nicknameText = infoView.findViewById(R.id.tv_nickname);
        vipBadge = infoView.findViewById(R.id.tv_vipFlag);
        accountText = infoView.findViewById(R.id.tv_account);
        signinButton = infoView.findViewById(R.id.tv_signin);
        certText = infoView.findViewById(R.id.tv_certText);
        amountText = infoView.findViewById(R.id.tv_amount);
        frozenText = infoView.findViewById(R.id.tv_frozen);
        moneyText = infoView.findViewById(R.id.tv_money);
        upgradeView = infoView.findViewById(R.id.ll_upgrade);
        // Looked up from the root view rather than from infoView, so it stays outside the header.
        // It remains hidden until updateNoticeCounts reports a newWorkmateCount above 0.
        workmateBadge = view.findViewById(R.id.tv_workmate);
        workmateBadge.setVisibility(View.GONE);
        bindClick(view.findViewById(R.id.rl_notice), this::onNoticeClick);
        bindClick(view.findViewById(R.id.rl_myinfo), this::onMyInfoClick);

        bindClick(signinButton, this::onSigninClick);
        bindClick(view.findViewById(R.id.ll_assets), this::onAssetsClick);
        bindClick(view.findViewById(R.id.ll_order), this::onOrderClick);
        bindClick(view.findViewById(R.id.ll_workmate), this::onWorkmateClick);

        View scoreView = view.findViewById(R.id.rl_score_center);
        scoreText = scoreView.findViewById(R.id.tv_score);
        bindClick(scoreView, this::onScoreClick);

        bindClick(view.findViewById(R.id.rl_feedback), this::onFeedbackClick);
        bindClick(view.findViewById(R.id.rl_setting), this::onSettingClick);

        {
            // Skipped when isFirstCall() is true; otherwise the header loads as soon as the view
            // exists.
            if (!isFirstCall()) {
                refreshData();
            }
        }

        // The badge starts from the cached count, and the callback then keeps both badges current.
        // The key "MineFragment" must match the one removed in onDestroyView.
        updateNoticeBadge();
        AppUtils.putCallback("MineFragment", (result) -> {
            updateNoticeCounts(result);
        }); 
    }

    /**
     * 更新新消息数量和新同事标记
     */
    private void updateNoticeCounts(JSONObject result) {
        int count = JsonUtil.getInt(result, "newNoticeCount");
        setNoticeCount(count);
        int workmateCount = JsonUtil.getInt(result, "newWorkmateCount");
        // Any count above 0 shows the badge. The badge shows no number, only whether there are new
        // workmates.
        workmateBadge.setVisibility(workmateCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 从缓存更新新消息数量
     */
    private void updateNoticeBadge() {
        int noticeCount = CacheStore.getNewNoticeCount(getContext());
        setNoticeCount(noticeCount);
    }

    private void setNoticeCount(int count) {
        if (noticeBadge == null) return;
        // Zero or negative counts hide the badge rather than showing "0".
        if (count <= 0) {
            noticeBadge.setVisibility(View.GONE);
        } else {
            // Counts are capped for display: 7 shows "7", 150 shows "99+".
            noticeBadge.setText(count > 99 ? "99+" : String.valueOf(count));
            noticeBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    public void refreshData() {
        FragmentActivity activity = getActivity(); //宿主activity
        // Returns without a request unless the host is HomeActivity. Refreshes that
        // onActivityResult triggers while another tab is current do nothing.
        if (!(activity instanceof HomeActivity)) return;
        HomeActivity home = (HomeActivity) activity;
        if (home.getCurrentPage() != 2) return; //不是当前fragment忽略

        // The spinner appears only until the first bind; later refreshes update in place.
        if(!loaded)showLoading();

        RequestParams params = new RequestParams();
        // Whether a cached index exists decides which request path is taken below.
        JSONObject root = CacheStore.getUserIndex(getContext());
        if (root == null) {
            // No cache: a retrying request is used. On failure the message is shown, with "数据加载失败"
            // as fallback, and the header is hidden.
            requestObjectWithRetry("user/index", params, (code, msg, obj) -> {
                hideLoading();
                if (code != BaseFragment.successCode || obj == null) {
                    showErrorOrMessage(msg, "数据加载失败");
                    infoView.setVisibility(View.GONE);
                } else {
                    CacheStore.setUserIndex(getContext(), obj);
                    bindUserInfo(obj);
                }
            });
        } else {
            requestObject("user/index", params, (code, msg, obj) -> {
                hideLoading();
                if (code != BaseFragment.successCode || obj == null) {
                    // A failed refresh still binds the cached root, so the header keeps showing
                    // the last known data.
                    bindUserInfo(root);
                } else {
                    bindUserInfo(obj);
                    // 更新缓存
                    CacheStore.setUserIndex(getContext(), obj);
                }
            });
        }
    }

    /**
     * 绑定用户信息
     * @param userIndex 用户首页数据
     */
    private void bindUserInfo(JSONObject userIndex) {
        // Set first so later refreshes skip showLoading.
        loaded = true;
        {
            // The separately cached user info supplies the avatar fallback and the stored VIP
            // value to compare against.
            JSONObject userInfo = CacheStore.getUserInfo(getContext());
            // 加载图像
            {
                // A cached face takes priority; the "avatar" key of user info is used only when
                // that cache is empty.
                String face = CacheStore.getFaceCache(getContext());
                if (StringUtil.isEmpty(face)) {
                    face = JsonUtil.getString(userInfo, "avatar");
                }
                loadAvatar(face);
            }
            int vip = JsonUtil.getInt(userIndex, "vip");
            {
                // 更新vip
                int oldVip = JsonUtil.getInt(userInfo, "vip");
                // The cached user info is rewritten only when the VIP value changed, and the value
                // is stored as a string.
                if (vip != oldVip) {
                    JsonUtil.put(userInfo, "vip", String.valueOf(vip));
                    CacheStore.setUserInfo(getContext(), userInfo);
                }
            }
            // The view named for the nickname is filled from the "grade" key; refreshGrade writes
            // the same view from cached user info.
            nicknameText.setText(JsonUtil.getString(userIndex, "grade"));
            // Only a value of exactly 1 shows the VIP badge.
            vipBadge.setVisibility(vip == 1 ? View.VISIBLE : View.GONE);
            accountText.setText(JsonUtil.getString(userIndex, "account"));
            {
                int signin = JsonUtil.getInt(userIndex, "signin");
                // A signin of 0 marks the button selected with "签到". Any other value, for example
                // 1, deselects it and shows "已签到".
                if (signin == 0) { //未签到
                    signinButton.setSelected(true);
                    signinButton.setText("签到");
                } else {
                    signinButton.setSelected(false);
                    signinButton.setText("已签到");
                }
            }

            amountText.setText(JsonUtil.getString(userIndex,  "amount"));
            frozenText.setText(JsonUtil.getString(userIndex,  "frozen"));
            moneyText.setText(JsonUtil.getString(userIndex,  "money"));
            String certText = JsonUtil.getString(userIndex, "certText");
            this.certText.setText(certText);
            String upgrade = JsonUtil.getString(userIndex, "upgrade");
            String upgradeUrl = JsonUtil.getString(userIndex, "upgradeUrl");
            // An empty "upgrade" hides the entry. Without "upgradeUrl" a click only shows the
            // upgrade text; with it, the click goes through openUpgradePage.
            if (StringUtil.isEmpty(upgrade)) {
                upgradeView.setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(upgradeUrl)) {
                    bindClick(upgradeView, v -> this.onUpgradeClick(upgrade, v));
                } else {
                    // certText is captured here, so openUpgradePage blocks the page while the
                    // certification text from this bind is non-empty.
                    bindClick(upgradeView, v -> this.openUpgradePage(certText, upgrade, upgradeUrl, v));
                }
                upgradeView.setVisibility(View.VISIBLE);
            }
            String score = JsonUtil.getString(userIndex, "score");
            scoreText.setText(score);
            int noticeCountProject = JsonUtil.getInt(userIndex, "projectNotice");
            // The project and other notice counts are only stored in the cache here; the badge
            // itself is not updated from them in this method.
            CacheStore.setNewNoticeCountProject(getContext(), noticeCountProject);
            int noticeCountOther = JsonUtil.getInt(userIndex, "otherNotice");
            CacheStore.setNewNoticeCountOther(getContext(), noticeCountOther);
        }
        // Shown last, after every field has been set.
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * 升级
     * @param text 提示信息
     * @param v view
     */
    private void onUpgradeClick(String text, View v) {
        showError(text);
    }

    /**
     * 打开升级页面（须先实名认证）
     * @param certText 提示信息
     * @param text 按钮信息
     * @param url 认证网址
     * @param v view
     */
    private void openUpgradePage(String certText, String text, String url, View v) {
        // Any non-empty certification text is treated as real-name certification not being done,
        // so the page stays closed.
        if (!StringUtil.isEmpty(certText)) {
            showError("请先完成实名认证");
            return;
        }
        // Request code 4008; a RESULT_OK return triggers refreshData.
        WebActivity.openForResult(this, text, url, 4008);
    }

    /**
     * 加载头像
     * @param faceUrl 头像URL
     */
    private void loadAvatar(String faceUrl) {
        ImageHelper.loadImage(context, avatarView, faceUrl);
    }

    /**
     * Re-reads the grade from cached user info and keeps the current text when the cached grade is
     * empty.
     */
    private void refreshGrade() {
        JSONObject json = CacheStore.getUserInfo(getContext());
        String grade = JsonUtil.getString(json, "grade");
        if (!StringUtil.isEmpty(grade)) {
            nicknameText.setText(grade);
        }
    }

    /**
     * 消息
     */
    private void onNoticeClick(View v) {
        // Request code 4009; on return the badge is reloaded from the cache whatever the result
        // code.
        startActivityForResult(new Intent(context, NoticeListActivity.class), 4009);
    }

    /**
     * 我的信息
     */
    private void onMyInfoClick(View v) {
        openMyInfo();
    }

    /**
     * 签到
     */
    private void onSigninClick(View v) {
        // Request code 4005; refreshData runs on return whatever the result code, so the sign-in
        // state is reloaded.
        startActivityForResult(new Intent(getContext(), SigninActivity.class), 4005);
    }

    /**
     * 资产
     */
    private void onAssetsClick(View v) {
        // Request code 4010; the data is refreshed only when the page returns RESULT_OK.
        startActivityForResult(new Intent(context, AssetsActivity.class), 4010);
    }

    /**
     * 订单
     */
    private void onOrderClick(View v) {
        startActivity(new Intent(getContext(), OrderActivity.class));
    }

    /**
     * 员工关系
     */
    private void onWorkmateClick(View v) {
        {
            JSONObject userInfo = CacheStore.getUserInfo(context);
            int certFlag = JsonUtil.getInt(userInfo, "namecert");
            // Only a "namecert" of 1 counts as certified. Otherwise AppUtils.checkRealNameFragment
            // handles it, and the workmate page is not opened.
            boolean hasCert = certFlag == 1;

            if (!hasCert) {
                AppUtils.checkRealNameFragment(this);
                return;
            }
        }
        startActivity(new Intent(context, WorkmateActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from my-info swaps in the returned avatar only when it is non-empty, then takes
        // the grade from the cache.
        if (requestCode == 4004 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String avatar = data.getStringExtra("avatar");
                if (!StringUtil.isEmpty(avatar)) {
                    loadAvatar(avatar);
                }
            }
            refreshGrade();
        } else
        if (requestCode == 4005) {
            refreshData();
        } else
        if (requestCode == 4008 && resultCode == Activity.RESULT_OK) {
            refreshData();
        } else
        if (requestCode == 4009) {
            {
                updateNoticeBadge();
            }
        } else
        if (requestCode == 4010 && resultCode == Activity.RESULT_OK) {
            refreshData();
        } else {

            // Codes not handled here, and 4004, 4008 or 4010 without RESULT_OK, go to the base
            // class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The key must match the one registered in onViewCreated, so no callback fires after the
        // header views are gone.
        AppUtils.removeCallback("MineFragment");
    }
}
