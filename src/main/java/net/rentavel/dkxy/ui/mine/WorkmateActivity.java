/*
 * Friend list screen that draws cached data at once and then refreshes from workmate/index,
 * caching each successful response through handleData. Rows are labelled by buildDisplayName,
 * which uses the pixel widths from initTextMetrics to shorten a friend's mark with an ellipsis so
 * name and mark fit one line. Tapping a row opens WorkmateDetailActivity. The add dialog posts a
 * mobile number to workmate/add and reloads on success. A callback registered in onCreate and
 * removed in onDestroy updates the new-request badge.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.contact.ContactView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

/**
 * 好友
 */
public class WorkmateActivity extends BaseActivity
{
    private ContactView contactView;

    private View emptyView;
    private View newBadge;
    private TextView peopleCount;

    /**
     * maxNameWidth is the pixel budget for the name plus the mark, and ellipsisWidth is the width
     * of "…". Both are measured with paint at text size 15.
     */
    private float maxNameWidth,ellipsisWidth;
    private TextPaint paint;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmate);
		// Reloads the list on each resume, so changes made in the detail or request screens show
		// on return.
		setResumeListener(() -> {loadList();});
        // Must precede showList below, since buildDisplayName reads paint and both widths.
        initTextMetrics();
        contactView = findViewById(R.id.workmate_list_view);
        peopleCount = findViewById(R.id.tv_people);
        emptyView = findViewById(R.id.empty_view);
        newBadge = findViewById(R.id.new_badge);
        newBadge.setVisibility(View.GONE);
        // Cached response from an earlier load. The spinner shows only when there is none, and
        // loadList runs either way to refresh it.
        JSONObject cacheData = CacheStore.getWorkmateCache(this);
        showList(cacheData);
        if (cacheData == null)
        {
            showLoading();
        }
        loadList();
        bindClick(findViewById(R.id.button_add),v-> {onAddClick(v);});
        bindClick(findViewById(R.id.button_workmate_request),v-> {openRequests(v);});
        setBadgeVisible(CacheStore.getNewWorkmateCount(this));
        // Registered under a fixed key so onDestroy can remove the same entry.
        AppUtils.putCallback("WorkmateActivity", (JSONObject data) -> {onNewWorkmateCount(data);});
    }

    private void onAddClick(View v)
    {
        showAddDialog();
    }

    private void openRequests(View v)
    {
        startActivity(new Intent(this, WorkmateRequestActivity.class));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtils.removeCallback("WorkmateActivity");
    }

    private void onNewWorkmateCount(JSONObject data)
    {
        int count = JsonUtil.getInt(data, "newWorkmateCount");
        setBadgeVisible(count);
    }

    private void setBadgeVisible(int count)
    {
        newBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 新增好友
     */
    private void showAddDialog()
    {
        // The content view is passed as parent for layout parameters only. attachToRoot false
        // leaves the attaching to the dialog.
        View view = getLayoutInflater().inflate(R.layout.activity_workmate_pop,findViewById(R.id.loading_content), false);
        EditText mobileInput = view.findViewById(R.id.et_mobile);
        showCustomDialog("添加好友", view, () -> {sendAddRequest(mobileInput);});
    }

    /**
     * Measures the width available for a name and its mark in one list row.
     */
    private void initTextMetrics()
    {
        int screenWidth = DisplayUtil.getScreenWidth();
		// The budget is the screen width less 75dp and less the bracket width, since
		// buildDisplayName wraps the mark in brackets.
		int padding = DisplayUtil.dp2px(75.0f);
        TextView textView = new TextView(this);
        textView.setTextSize(15.0f);
        paint = textView.getPaint();
        float bracketWidth = paint.measureText("()");
        ellipsisWidth = paint.measureText("…");
        maxNameWidth = screenWidth - padding - bracketWidth;
    }

    private void sendAddRequest(EditText mobileInput)
    {
        DisplayUtil.hideKeyboard(mobileInput);
        // After normalizing, empty input and numbers failing StringUtil.isMobile are both rejected
        // before any request is sent.
        String mobileNo = StringUtil.normalize(mobileInput.getText().toString());
        if (StringUtil.isEmpty(mobileNo))
        {
            mobileInput.requestFocus();
            showToast("请输入对方手机号");
            return;
        }
        if (!StringUtil.isMobile(mobileNo))
        {
            showToast("手机号格式有误");
            mobileInput.requestFocus();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("mobile", mobileNo);
        requestWithObjectCallback("workmate/add", params, (int statusCode, String errorMessage, JSONObject result) -> {
            onAddResult(statusCode,errorMessage,result);
        });
    }
	
    private void openDetail(JSONObject mate)
    {
        startActivity(new Intent(this, WorkmateDetailActivity.class)
                .putExtra("workmate", JsonUtil.objectToString(mate)));
    }


    private void onAddResult(int statusCode, String errorMessage, JSONObject result)
    {
        if (statusCode == succCode)
        {
            showToastMessage(errorMessage,"请求已发送\n请等待对方同意");
            // Closes the add dialog and reloads the list after the request is accepted by the
            // server.
            dismissAllDialogs();
            loadList();
        }
        else
        {
            showToastMessage(errorMessage,"请求发送失败");
        }
    }
	
	private void loadList() 
	{
		RequestParams params = new RequestParams();
		requestWithObjectCallback("workmate/index", params, (int statusCode, String errorMessage, JSONObject result) -> {
			onListLoaded(statusCode, errorMessage, result);
		});
	}

	private void onListLoaded(int statusCode, String errorMessage, JSONObject result)
	{
		hideLoading();
		if (statusCode == succCode)
		{
            handleData(result);
		} 
		else 
		{
			showToastMessage(errorMessage,"加载数据失败");
		}
	}

    private void handleData(JSONObject data)
    {
        // Caches before drawing, so the next onCreate can show this response before the network
        // answers.
        CacheStore.setWorkmateCache(this, data);
        showList(data);
    }

    private void showList(JSONObject data)
    {
        // The "list" entries pass through AppUtils.flattenList before contactView gets them. The
        // empty view shows only when that result has no items.
        List items = AppUtils.flattenList(JsonUtil.getObjectList(data, "list"));
        contactView.setData(items, this::buildDisplayName, this::openDetail);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        peopleCount.setText(JsonUtil.getString(data,"people"));
    }

    /**
     * 应用截断规则
     */
    private String buildDisplayName(JSONObject item)
    {
        StringBuilder sb = new StringBuilder();
        String idName = JsonUtil.getString(item,"idname");
        // A missing or empty idname falls back to a fixed placeholder name.
        if(StringUtil.isEmpty(idName)) idName="无名";
        sb.append(idName);
        // Whatever width the name leaves is the budget for the mark. A long name can make it
        // negative, and the mark then shows as "(…)", because the first character already fails
        // the width test.
        float remainingWidth = maxNameWidth - paint.measureText(idName);

        String mark = JsonUtil.getString(item,"mark");
        if (!StringUtil.isEmpty(mark))
        {
            sb.append("(");
            int markLength = mark.length();
            // A mark that fits whole is appended unchanged.
            if (paint.measureText(mark) <= remainingWidth)
            {
                sb.append(mark);
            }
            else
            {
                // Room for the ellipsis is reserved first. For example, with 100px left, a 130px
                // mark and a 10px ellipsis, characters are added while they fit in 90px, then "…"
                // ends the mark.
                remainingWidth = remainingWidth - ellipsisWidth;
                for (int i = 0; i < markLength; i++)
                {
                    char ch = mark.charAt(i);
                    float charWidth = paint.measureText(String.valueOf(ch));
                    if (remainingWidth < charWidth)
                    {
                        sb.append("…");
                        break;
                    }
                    sb.append(ch);
                    remainingWidth -= charWidth;
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }
}
