/*
 * Lists the user's bill entries. The base list activity fetches user/bill and calls bindView for
 * each item, which copies the title, money, time and status strings from the item's JSON object
 * into an item_bill row.
 */
package net.rentavel.dkxy.ui.mine;

import net.rentavel.comm.base.BaseListActivity;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

/**
 * 账单明细页面
 */
public class BillActivity extends BaseListActivity {

    // 将JSON数据绑定到列表项视图
    @Override
    public void bindView(ViewHolder viewHolder, JSONObject item, int position) {
        // Each setText2 call returns the holder, so the four fields are set in one chain.
        viewHolder.setText2(R.id.billTitle, JsonUtil.getString(item, "title"))
                .setText2(R.id.money, JsonUtil.getString(item, "money"))
                .setText2(R.id.time, JsonUtil.getString(item, "time"))
                .setText2(R.id.status, JsonUtil.getString(item, "status"));
    }

    // 获取列表页面布局ID
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bills;
    }

    // 获取列表项布局ID
    @Override
    public int getLayoutRes() {
        return R.layout.item_bill;
    }

    // 获取账单列表接口路径
    @Override
    public String getApiPath() {
        return "user/bill";
    }

}
