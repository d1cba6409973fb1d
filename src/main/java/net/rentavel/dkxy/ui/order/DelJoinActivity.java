/*
 * Lets the user choose joined contacts to remove from an order. It loads them from "order/deljoin"
 * for the id extra, shows them in a multi-select ContactView, and keeps tapped uids in
 * selectedUids. Confirming posts them to "order/savedeljoin". On success it returns the server
 * object as the "data" extra with RESULT_OK and finishes.
 */
package net.rentavel.dkxy.ui.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.contact.ContactView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;

import org.json.JSONObject;

public class DelJoinActivity extends BaseActivity {
    /**
     * Read from the "id" extra and used by both the list request and the save request.
     */
    private int orderId;

    private ContactView contactView;
    private View emptyView;
    private TextView confirmButton;

    /**
     * Tapped uids in tap order, with no duplicates because a second tap removes the uid.
     */
    private final List<String> selectedUids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_join);

        contactView = findViewById(R.id.lv_contacts);
        // Everything starts hidden until the contact request answers.
        contactView.setVisibility(View.INVISIBLE);
        emptyView = findViewById(R.id.rl_empty);
        emptyView.setVisibility(View.GONE);
        confirmButton = findViewById(R.id.tv_submit);
        confirmButton.setVisibility(View.GONE);

        orderId = getIntExtra("id");
        // 默认显示加载中
        showLoading();
        {
            RequestParams params = new RequestParams();
            params.put("id", orderId);
            requestWithRetry("order/deljoin", params, this::onContactsLoaded);
        }

        bindClick(confirmButton, this::onConfirmClick);
    }

    private void onContactsLoaded(int code, String msg, JSONObject obj) {
        hideLoading();
        // The list is shown whatever the code; no entries means the empty view and no confirm
        // button.
        showContacts(AppUtils.flattenList(JsonUtil.getObjectList(obj, "list")));
    }

    private void onConfirmClick(View view) {
        submit();
    }

    @SuppressLint("SetTextI18n")
    private void showContacts(List<JSONObject> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            contactView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            // 传入名称获取函数和条目点击回调（多选模式）
            contactView.setData(
                    contacts,
                    item -> JsonUtil.getString(item, "idname"),
                    item -> {
                        toggleSelection(item);                // 切换选中状态（在 Activity 中维护集合）
                    }
            );
            contactView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换选中状态
     * @param contact 联系人
     */
    private void toggleSelection(JSONObject contact) {
        String uid = JsonUtil.getString(contact, "uid");
        // A second tap on the same contact deselects it. The button label then tracks the count,
        // for example "完成(3)".
        if (selectedUids.contains(uid)) {
            selectedUids.remove(uid);
        } else {
            selectedUids.add(uid);
        }
        // 更新“完成”按钮文字（显示选中数量）
        confirmButton.setText(selectedUids.isEmpty() ? "完成" : "完成(" + selectedUids.size() + ")");
    }

    private void submit() {
        // Returns early while isBusy() is true. Submitting nothing shows a toast instead of
        // sending.
        if (isBusy()) return;
        if (selectedUids.isEmpty()) {
            showToast("请勾选好友");
            return;
        }

        RequestParams reqParams = new RequestParams();
        reqParams.put("id", orderId);
        // All selected uids go in a single parameter built by StringUtil.join.
        reqParams.put("uids", StringUtil.join(selectedUids));

        showLoading();
        requestWithObjectCallback("order/savedeljoin", reqParams,
                this::onDeleteResult
        );
    }

    private void onDeleteResult(int code, String msg, JSONObject obj) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            Intent data = new Intent();
            // The caller receives the server object as a string under "data".
            data.putExtra("data", JsonUtil.objectToString(obj));
            setResult(RESULT_OK, data);
            finish();
        } else {
            // On failure the screen stays open with "删除失败" as the fallback message.
            showToastMessage(msg, "删除失败");
        }
    }
}
