/*
 * Shows two pages of notices, project news (type 1) and other messages (type 0). Each page is a
 * NoticeListFragment that receives its type through arguments. Per-type unread counts in
 * CacheStore drive two dots and a nav badge, and their sum is written back as the overall count.
 * Tapping the badge marks the current page's type read on the server, zeroes that count and
 * reloads the page. A separate red dot shows when system notifications are off, on each day the
 * user has not yet dismissed it.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.pager.Pager;
import net.rentavel.comm.pager.PagerSource;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements PagerSource {

    private Pager pager;
    private List<Fragment> fragments;
    // 消息提示泡泡
    private View noticeBadge;
    // 推送通知提示
    private View redDot;
    private View projectDot;
    private View otherDot;
    /**
     * Maps page index to server type: page 0 is type 1 and page 1 is type 0. getFragments,
     * getTitles and markAllRead all index by position, so these must stay in the same order.
     */
    private final int[] noticeTypes = new int[]{1, 0};

    @Override
    public List<Fragment> getFragments() {
        // Builds a new list on each call and keeps it in the field; onPageSelected reads whichever
        // list was built last and relies on this having run first.
        fragments = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            NoticeListFragment fragment = new NoticeListFragment();
            // 参数存储
            Bundle bundle = new Bundle();
            bundle.putInt("type", noticeTypes[i]);// 传参
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        return fragments;
    }

    @Override
    public String[] getTitles() {
        return new String[]{"项目动态", "其他消息"};
    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof NoticeListFragment) {
            // A fragment that is not attached yet has no context and is skipped.
            if (fragment.getContext() == null)
                return;
            NoticeListFragment noticeFragment = (NoticeListFragment) fragment;
            // reloadPager reaches the current page only through this call.
            noticeFragment.finishRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        View nav = findViewById(R.id.nav);
        noticeBadge = nav.findViewById(R.id.icon1);
        // Starts hidden; refreshBadges below sets the real visibility from the cached counts.
        noticeBadge.setVisibility(View.GONE);
        bindClick(noticeBadge, view -> onMarkAllReadClick(view));

        projectDot = findViewById(R.id.dot1);
        otherDot = findViewById(R.id.dot2);
        refreshBadges();

        pager = findViewById(R.id.pagers);
        pager.setup(getSupportFragmentManager(), this);

        redDot = findViewById(R.id.dot);
        // Today's yyyyMMdd stamp. Once the done button stores it, the tip stays hidden for the
        // rest of that day and returns on a later day.
        final String day = StringUtil.formatDate(new Date(), "yyyyMMdd");
        if (!day.equals(CacheStore.getNoticeOption(this))) {
            // The dot shows only when notifications are off; the tip and done handlers are bound
            // only on days not yet dismissed.
            refreshRedDot();
            View tipView = findViewById(R.id.tips);
            bindClick(tipView, view -> onSettingsClick(view));

            View doneView = findViewById(R.id.btn_read);
            bindClick(doneView, view -> onMarkDayRead(day, view));
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    private void onMarkAllReadClick(View view) {
        markAllRead();
    }

    private void onSettingsClick(View view) {
        // 4001 identifies this request in onActivityResult, so the dot is rechecked on return from
        // settings.
        openAppSettingsForResult(4001);
    }

    private void onMarkDayRead(String day, View view) {
        CacheStore.setNoticeOption(this, day);
        redDot.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4001) {
            // super is not called for this request code.
            refreshRedDot();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void markAllRead() {
        int total = CacheStore.getNewNoticeCount(this);
        // With a total of zero or less, no request is sent; the badge is hidden and the user is
        // told everything is read.
        if (total <= 0) {
            noticeBadge.setVisibility(View.GONE);
            showToast("消息全部已读");
            return;
        }
        // Only the current page's type is marked read. For example, on page 0 the request sends
        // type 1 and success zeroes the project count; the title comes from the same position.
        int type = noticeTypes[pager.getCurrentItem()];
        final String title = getTitles()[pager.getCurrentItem()];
        RequestParams params = new RequestParams();
        params.put("type", type);
        requestWithObjectCallback("user/readnotice", params, (code, msg, data) -> onReadResult(type, title, code, msg, data));
    }

    private void onReadResult(int type, String title, int code, String msg, JSONObject data) {
        if (code != BaseActivity.succCode) {
            showToastMessage(msg, "设置已读失败");
            return;
        }
        if (type == 1) {
            CacheStore.setNewNoticeCountProject(this, 0);
        } else if (type == 0) {
            CacheStore.setNewNoticeCountOther(this, 0);
        }
        // Recomputes the total from both per-type counts, so the badge stays visible while the
        // other type still has unread notices.
        refreshBadges();
        showToast(title + "全部已读");
        reloadPager();
    }

    private void refreshRedDot() {
        final boolean enabled = DisplayUtil.isNotificationEnabled(this);
        redDot.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void refreshBadges() {
        int projectCount = CacheStore.getNewNoticeCountProject(this);
        projectDot.setVisibility(projectCount <= 0 ? View.GONE : View.VISIBLE);

        int otherCount = CacheStore.getNewNoticeCountOther(this);
        otherDot.setVisibility(otherCount <= 0 ? View.GONE : View.VISIBLE);

        // Example: project 3 and other 0 give a total of 3, so the badge and only the project dot
        // are shown.
        int total = projectCount + otherCount;
        CacheStore.setNewNoticeCount(this, total);
        noticeBadge.setVisibility(total <= 0 ? View.GONE : View.VISIBLE);
    }

    public void reloadPager() {
        // pager is null until onCreate assigns it.
        if (pager != null) {
            onPageSelected(pager.getCurrentItem());
        }
    }
}
