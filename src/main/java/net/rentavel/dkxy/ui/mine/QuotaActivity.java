/*
 * Paged list of quota log entries from "withdraw/quotalog". Each row shows a title, quota, time
 * and an "invtit" value. When data is ready, the "list" array of the "data" JSON extra fills a
 * summary layout. That layout is moved out of the page layout into the list's header, so it
 * scrolls with the rows. If the array is empty, the header is hidden instead.
 */
package net.rentavel.dkxy.ui.mine;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.rentavel.comm.base.BaseListActivity;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class QuotaActivity extends BaseListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_quota;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_quota;
    }

    @Override
    public String getApiPath() {
        return "withdraw/quotalog";
    }

    @Override
    public void bindView(ViewHolder vh, JSONObject item, int position) {
        vh.setText2(R.id.text1, JsonUtil.getString(item, "title"))
                .setText2(R.id.balance, JsonUtil.getString(item, "quota"))
                .setText2(R.id.time, JsonUtil.getString(item, "time"))
                .setText2(R.id.sign, JsonUtil.getString(item, "invtit"));
    }

    @Override
    public void onDataReady() {
        final JSONObject dataJson = getJsonExtra("data");
        List<JSONObject> dataList = JsonUtil.getObjectList(dataJson, "list");

        FrameLayout headerLayout = findViewById(R.id.head1);
        // With no summary items, the header stays in the page layout, only hidden.
        if (dataList.isEmpty()){
            headerLayout.setVisibility(View.GONE);
        }else{
            final LinearLayout summaryList = findViewById(R.id.list1);
            // Each summary item inflates one item_invtit row showing its type, invtit and quota.
            fillListLayout(summaryList, R.layout.item_invtit, dataList, (view, data) -> {
                TextView textView = view.findViewById(R.id.tip);
                textView.setText(JsonUtil.getString(data, "type"));
                textView = view.findViewById(R.id.text1);
                textView.setText(JsonUtil.getString(data, "invtit"));
                textView = view.findViewById(R.id.quota);
                textView.setText(JsonUtil.getString(data, "quota"));
            });
            LinearLayout rootLayout = findViewById(R.id.layout);
            // A view can have only one parent, so the header leaves the page layout first. Inside
            // the list it needs AbsListView layout params.
            rootLayout.removeView(headerLayout);
            // 重新设置布局参数
            headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // 加入列表头部
            getListView().addHeaderView(headerLayout);
        }
    }
}
