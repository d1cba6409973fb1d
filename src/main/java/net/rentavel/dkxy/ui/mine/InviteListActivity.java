/*
 * Paged list of invited users loaded from "user/invitelist", with the base list handling layouts,
 * paging and requests through these overrides. Each row shows a mobile number, the "money1" and
 * "money2" values, and a time. A nodata view starts hidden and is shown only when the first page
 * comes back null or empty.
 */
package net.rentavel.dkxy.ui.mine;

import android.view.View;

import java.util.List;

import net.rentavel.comm.base.BaseListActivity;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.pulltorefresh.PageResultCallback;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class InviteListActivity extends BaseListActivity {
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_list;
    }

    @Override
    public void onInitViews() {
        emptyView = findViewById(R.id.nodata);
        // Hidden at start so it does not flash before the first page arrives.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_invite;
    }

    @Override
    public String getApiPath() {
        return "user/invitelist";
    }

    @Override
    public void bindView(ViewHolder holder, JSONObject item, int position) {
        // "money1" fills the month field and "money2" the balance field.
        holder.setText2(R.id.mobile, JsonUtil.getString(item, "mobile"))
                .setText2(R.id.month, JsonUtil.getString(item, "money1"))
                .setText2(R.id.balance, JsonUtil.getString(item, "money2"))
                .setText2(R.id.time, JsonUtil.getString(item, "time"));
    }

    @Override
    public void onListLoaded(int page, PageResultCallback resultCallback, List<JSONObject> pageItems) {
        // Only page 1 changes the nodata view. Other pages leave it as it is.
        if (page == 1) {
            emptyView.setVisibility(pageItems != null && !pageItems.isEmpty()
                    ? View.GONE
                    : View.VISIBLE);
        }
        // Base list handling runs after the view update, for every page.
        super.onListLoaded(page, resultCallback, pageItems);
    }
}
