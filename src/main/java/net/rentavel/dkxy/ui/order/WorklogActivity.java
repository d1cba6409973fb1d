/*
 * Lists the clock-in and clock-out records of one order, fetched from "order/worklog" using the
 * order id passed in as the "id" extra. Each row shows the name, date, in and out times, the
 * photos, and the log content through setTextOrHide.
 */
package net.rentavel.dkxy.ui.order;

import net.rentavel.comm.base.BaseListActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class WorklogActivity extends BaseListActivity {
    /**
     * Read from the "id" extra in onInitViews and sent as the "id" request parameter.
     */
    private int orderId;

    @Override
    public void bindView(ViewHolder holder, JSONObject item, int position) {
        holder.setText2(R.id.logs_name, JsonUtil.getString(item, "idname"))
                .setText2(R.id.logs_date, JsonUtil.getString(item, "date"))
                .setText2(R.id.logs_in, JsonUtil.getString(item, "intime"))
                .setText2(R.id.logs_out, JsonUtil.getString(item, "outtime"))
                .setPhotos(R.id.logs_photos, JsonUtil.getObjectList(item, "pics"))
                .setTextOrHide(R.id.logs_text, JsonUtil.getString(item, "content"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_logs;
    }

    @Override
    public RequestParams createParams() {
        RequestParams params = new RequestParams();
        // Uses the orderId set in onInitViews.
        params.put("id", orderId);
        return params;
    }

    @Override
    public void onInitViews() {
        orderId = getIntExtra("id");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.adapter_order_logs;
    }

    @Override
    public String getApiPath() {
        return "order/worklog";
    }
}
