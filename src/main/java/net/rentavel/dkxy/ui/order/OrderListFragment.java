/*
 * Shows the current user's orders as a pull-to-refresh list. The base list class requests
 * "order/my" with the params from createParams, and bindView fills each row from its JSON item.
 * The "type" argument read in initViews picks which kind of order is asked for. Tapping a row
 * opens DetailActivity for that order with request code 2003. A RESULT_OK for that code, or for
 * 2001 or 2002, reloads the list through finishRefresh.
 */
package net.rentavel.dkxy.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseListFragment;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class OrderListFragment extends BaseListFragment {

    /**
     * Sent as the "type" request parameter; it keeps its default 0 when the fragment has no
     * arguments.
     */
    private int orderType;

    /**
     * 打开工单详情
     */
    private void openOrderDetail(int orderId, View itemView) {
        Intent intent = new Intent(getContext(), DetailActivity.class).putExtra("id", orderId);
        // 2003 is one of the request codes that onActivityResult refreshes on.
        startActivityForResult(intent, 2003);
    }

    /**
     * 绑定数据
     */
    @Override
    public void bindView(ViewHolder holder, JSONObject item, int position) {
        View itemView = holder.getItemView();
        int orderId = JsonUtil.getInt(item, "id");
        String title = JsonUtil.getString(item, "title");
        String orderNo = JsonUtil.getString(item, "ordno");
        String status = JsonUtil.getString(item, "status");
        TextView statusText = holder.findView(R.id.order_status);
        statusText.setText(status);
        int color;
        // The colour follows the status text. A status containing 结算 is orange even if it also
        // contains 完成, because that check comes first. A status containing neither gets the header
        // blue.
        if (status.contains("结算")) {
            color = getResources().getColor(R.color.orange);
        } else if (status.contains("完成")) {
            color = getResources().getColor(R.color.light_green);
        } else {
            color = getResources().getColor(R.color.header_blue);
        }
        statusText.setTextColor(color);

        String typeText = JsonUtil.getString(item, "typetxt");
        holder.setText2(R.id.order_header, typeText)
                .setText2(R.id.order_no, orderNo)
                .setText2(R.id.order_content, title)
                .setText2(R.id.order_address, JsonUtil.getString(item, "address"))
                .setText2(R.id.order_explain, JsonUtil.getString(item, "whichday"))
                .setText2(R.id.order_amount, JsonUtil.getString(item, "ordfee"));

        String clockStatus = JsonUtil.getString(item, "clockText");
        TextView clockStatusText = holder.findView(R.id.clock_status);
        clockStatusText.setText(clockStatus);
        // Only the exact text 不打卡 is shown in light green; any other clock text uses the
        // result_points colour.
        color = "不打卡".equals(clockStatus) ? getResources().getColor(R.color.light_green) : getResources().getColor(R.color.result_points);
        clockStatusText.setTextColor(color);
        // The lambda captures this row's orderId, so a tap opens the order shown in this row.
        bindClick(itemView, v -> openOrderDetail(orderId, v));
    }

    @Override
    protected int getLayoutId() {
        // Layout of the whole fragment; each row uses the layout from getLayoutRes.
        return R.layout.fragment_order_list;
    }

    @Override
    public RequestParams createParams() {
        RequestParams params = new RequestParams();
        // Carries whatever initViews read from the arguments.
        params.put("type", orderType);
        return params;
    }

    //获取列表的接口
    @Override
    public String getApiPath() {
        return "order/my";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2001 to 2003 with RESULT_OK reload the list and skip the superclass. When the
        // result is not OK they fall through into default and reach super.onActivityResult like
        // any other code.
        switch (requestCode) {
            case 2001:
            case 2002:
            case 2003:
                if (resultCode == Activity.RESULT_OK) {
                    finishRefresh();
                    return;
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews(View contentView) {
        // With no arguments, orderType keeps its default 0.
        Bundle args = getArguments();
        if (args != null) {
            orderType = args.getInt("type");
        }
    }

    @Override
    public int getLayoutRes() {
        // Layout inflated for each row that bindView fills.
        return R.layout.adapter_order_list;
    }

    @Override
    public void finishRefresh() {
        // The list view can be null, so the refresh is skipped when there is none.
        P2RListView listView = getListView();
        if (listView == null) {
            return;
        }
        listView.refresh();
    }
}
