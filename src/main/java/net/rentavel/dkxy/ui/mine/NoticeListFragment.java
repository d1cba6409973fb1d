/*
 * Pages through "user/notice" filtered by the "type" argument, which initViews reads from the
 * arguments and createParams sends. Each row shows time and content, and a dot marks items whose
 * "isread" is 0. Type 1 is never page-locked; other types defer to isFirstCall().
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;

import net.rentavel.comm.base.BaseListFragment;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class NoticeListFragment extends BaseListFragment {
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int type;

    @Override
    public void bindView(ViewHolder viewHolder, JSONObject item, int position) {
        viewHolder
                .setText2(R.id.tv_time, JsonUtil.getString(item, "time"))
                .setText2(R.id.tv_text, JsonUtil.getString(item, "content"))
                .setVisible(R.id.view_point, JsonUtil.getInt(item, "isread") == 0)
        ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice;
    }

    @Override
    public boolean isPageLocked() {
        // Type 1 always returns false. Any other type, including the default 0, is locked only
        // while isFirstCall() is true.
        return type == 1 ? false : isFirstCall();
    }

    @Override
    public RequestParams createParams() {
        RequestParams params = new RequestParams();
        params.put("type", type);
        return params;
    }

    @Override
    public String getApiPath() {
        return "user/notice";
    }

    @Override
    public void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_notice;
    }
}
