/*
 * Friend detail screen built from the "workmate" JSON extra that WorkmateActivity passes. It shows
 * avatar, name, mobile and mark, and keeps the id for the requests it sends. Editing the mark
 * posts workmate/mark and updates the shown mark only after success. Deleting asks for
 * confirmation, posts workmate/del and closes the screen on success.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

/**
 * 好友详情
 */
public class WorkmateDetailActivity extends BaseActivity
{
    private TextView markView;
    /**
     * Last mark known to be saved. The edit dialog starts from it.
     */
    private String mark;
    /**
     * Server id from the extra, sent as "id" with both the mark and the delete requests.
     */
    private int workmateId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmate_detail);
        JSONObject mate = getJsonExtra("workmate");

        final String mobile = JsonUtil.getString(mate, "mobile");
        workmateId = JsonUtil.getInt(mate, "id");

        markView = findViewById(R.id.tv_mark);
        mark = JsonUtil.getString(mate, "mark");
        ImageHelper.loadImage(this, findViewById(R.id.image_view), JsonUtil.getString(mate, "avatar"));
        ((TextView) findViewById(R.id.text_names)).setText(JsonUtil.getString(mate, "idname"));
        ((TextView) findViewById(R.id.tv_mobile)).setText(mobile);
        markView.setText(mark);

        View callBtn = findViewById(R.id.button_call);
        // Without a mobile number, the call button is hidden and gets no listener.
        if (!StringUtil.isEmpty(mobile))
        {
            bindClick(callBtn,v-> {onCallClick(mobile,v);});
            callBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            callBtn.setVisibility(View.GONE);
        }
        bindClick(findViewById(R.id.button_mark),v-> {onMarkClick(v);});
        bindClick(findViewById(R.id.button_del),v-> {onDeleteClick(v);});
    }

    private void onCallClick(String mobile, View view)
    {
        showCallDialog(mobile);
    }

    private void onMarkClick(View view)
    {
        showMarkDialog();
    }

    private void onDeleteClick(View view)
    {
        confirmDelete();
    }

    private void showMarkDialog()
    {
        View dialogView = getLayoutInflater().inflate(R.layout.activity_workmate_edit_mark,findViewById(R.id.loading_content), false);
        EditText input = dialogView.findViewById(R.id.et_mark);
        input.setText(mark);
        // Places the cursor after the existing mark; this is skipped when the mark is empty.
        if (!StringUtil.isEmpty(mark))
        {
            input.setSelection(mark.length());
        }
        showCustomDialog("好友备注", dialogView, () -> {saveMark(input);});
    }

    private void saveMark(EditText input)
    {
        DisplayUtil.hideKeyboard(input);
        // The trimmed text is sent even when empty, so an empty mark is posted like any other.
        final String newMark = input.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("id", workmateId);
        params.put("mark", newMark);
        requestWithObjectCallback("workmate/mark", params, (statusCode, errorMessage, result) -> {
            // newMark is passed along so onMarkSaved applies exactly the text that was sent.
            onMarkSaved(newMark,statusCode, errorMessage, result);
        });
    }

    /**
     * 提交备注请求成功后更新本地显示并关闭弹窗
     */
    private void onMarkSaved(String newMark,int statusCode, String errorMessage, JSONObject result)
    {
        if (statusCode == succCode)
        {
            mark = newMark;
            markView.setText(mark);
            dismissAllDialogs();
        }
        else
        {
            showToastMessage(errorMessage,"设置备注失败");
        }
    }

    private void confirmDelete()
    {
        showConfirmDialogSimple("删除该好友", "确定", () -> {deleteWorkmate();},"取消", null, true);
    }

    private void deleteWorkmate()
    {
        RequestParams params = new RequestParams();
        params.put("id", workmateId);
        requestWithObjectCallback("workmate/del", params, (statusCode, errorMessage, result) -> {
            onDeleteResult(statusCode, errorMessage, result);
        });
    }

    private void onDeleteResult(int statusCode, String errorMessage, JSONObject result)
    {
        if (statusCode == succCode)
        {
            showToastMessage(errorMessage,"删除成功");
            // Finishing returns to the list, whose resume listener reloads it from the server.
            finish();
        }
        else
        {
            showToastMessage(errorMessage,"删除失败");
        }
    }
}
