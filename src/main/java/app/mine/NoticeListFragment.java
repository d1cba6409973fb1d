package app.mine;

import android.os.BaseBundle;
import android.view.View;

import net.rentavel.comm.base.BaseRefreshFragment;
import net.rentavel.comm.pulltorefresh.ItemHolder;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

import app.http.RequestParams;
import app.util.JsonUtils;

public class NoticeListFragment extends BaseRefreshFragment{
    private int type;
    @Override
    public void initViews(View view) {
        // Without arguments, type stays 0 and is sent as 0.
        BaseBundle args = y();
        if (args != null) {
            type = args.getInt("type");
        }
    }
    @Override
    public void bindItem(ItemHolder holder, JSONObject data, int pos) {
        holder.setText2(R.id.time, JsonUtils.getString(data, "time"))
                .setText2(R.id.content, JsonUtils.getString(data, "content"))
                .setVisible(R.id.unread, (JsonUtils.getInt(data, "isread") == 0));
    }
    @Override
    protected int getLayoutId() { 
        return R.layout.fragment_notice_list; 
    }
    @Override
    public int getItemLayoutId() { 
        return R.layout.item_notice; 
    }
    @Override
    public boolean isLoadingFromCache() {
        // Type 1 never loads from the cache. Other types read the cache only on the first load.
        return type != 1 && isFirstLoad();
    }
    @Override
    public RequestParams createRequestParams() {
        RequestParams params = new RequestParams();
        params.putInt("type", type);
        return params;
    }

    @Override
    public String getApiPath() {
        return "user/notice";
    }
}
