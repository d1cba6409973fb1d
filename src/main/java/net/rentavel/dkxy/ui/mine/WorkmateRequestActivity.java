/*
 * Incoming friend requests, listed by BaseListActivity from workmate/newreq. getLayoutId gives the
 * screen layout and getLayoutRes gives each row's layout. bindView fills a row with name, mobile
 * and avatar, and wires its accept and reject buttons to the request id. Accepting posts
 * workmate/agree, and rejecting posts workmate/del, the same endpoint the detail screen uses to
 * delete a friend. Either one refreshes the list on success and shows a toast on failure.
 */
package net.rentavel.dkxy.ui.mine;

import android.view.View;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.base.BaseListActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

/**
 * 好友请求
 */
public class WorkmateRequestActivity extends BaseListActivity
{
    @Override
    public String getApiPath()
    {
        return "workmate/newreq";
    }
	
	@Override
	public int getLayoutRes() 
	{
		return R.layout.activity_workmate_request_item;
	}
	
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_workmate_request;
    }
	
	@Override
	public void bindView(ViewHolder vh, JSONObject item, int position) 
	{
		// Captured as final so each button lambda sends the id of the item it was bound with.
		final int id = JsonUtil.getInt(item, "id");
		vh.setText2(R.id.text_names, JsonUtil.getString(item,"idname"))
            .setText2(R.id.tv_mobile, JsonUtil.getString(item, "mobile"))
            .setImage(R.id.image_view, JsonUtil.getString(item, "avatar"))
            .setOnClickListener(R.id.button_no, v->
            {
                onRejectClick(id, v);
            })
            .setOnClickListener(R.id.button_yes, v->
            {
                onAgreeClick(id, v);
            });
	}

    private void onRejectClick(int id, View v)
    {
        rejectRequest(id);
    }

    private void onAgreeClick(int id, View v)
    {
        agreeRequest(id);
    }

    private void agreeRequest(int id)
    {
        RequestParams params = new RequestParams();
        params.put("id", id);
        requestWithObjectCallback("workmate/agree", params, (statusCode, errorMessage, result) -> {
            onAgreeResult(statusCode, errorMessage, result);
        });
    }

    private void rejectRequest(int id)
    {
        RequestParams params = new RequestParams();
        params.put("id", id);
        requestWithObjectCallback("workmate/del", params, (statusCode, errorMessage, result) -> {
            onRejectResult(statusCode, errorMessage, result);
        });
    }

    private void onAgreeResult(int statusCode, String errorMessage, JSONObject result)
    {
        if (statusCode == BaseActivity.succCode)
        {
            // Refreshing reloads workmate/newreq, so the handled request disappears once the
            // server stops listing it.
            getListView().refresh();
        }
        else
        {
            showToastMessage(errorMessage,"接受失败");
        }
    }

    private void onRejectResult(int statusCode, String errorMessage, JSONObject result)
    {
        if (statusCode == BaseActivity.succCode)
        {
            getListView().refresh();
        }
        else
        {
            showToastMessage(errorMessage,"拒绝失败");
        }
    }
}
