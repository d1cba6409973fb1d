/*
 * Lets the user choose contacts to add to an order. onCreate reads the order id, shows loading and
 * requests "order/addjoin". The flattened list then fills a multi-select ContactView, and taps
 * toggle uids in selectedUids. Confirming posts the joined uids to "order/saveaddjoin". On success
 * the server object returns as the "data" extra with RESULT_OK and the screen closes.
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

public class AddJoinActivity extends BaseActivity {
    /**
     * Read from the "id" extra and sent both when loading contacts and when saving.
     */
    private int orderId;

    private ContactView contactView;
    private View emptyView;
    private TextView confirmButton;

    /**
     * Keeps uids in tap order. It never holds duplicates, because toggleSelection removes a uid
     * that is already present.
     */
    private final List<String> selectedUids = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_join);

        contactView = findViewById(R.id.lv_contacts);
        // The list, empty view and button all start hidden, and only showContacts reveals one
        // state.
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
            requestWithRetry("order/addjoin", params, this::onContactsLoaded);
        }

        // 绑定确定按钮点击事件
        bindClick(confirmButton, this::onConfirmClick);
    }

    /**
     * 联系人数据
     * @param code 错误码
     * @param msg 错误消息
     * @param obj 数据
     */
    private void onContactsLoaded(int code, String msg, JSONObject obj) {
        hideLoading();
        // The list is built from obj whatever the code; an empty result shows the empty view and
        // keeps the button hidden.
        showContacts(AppUtils.flattenList(JsonUtil.getObjectList(obj, "list")));
    }

    /**
     * 点击确定按钮
     * @param view view
     */
    private void onConfirmClick(View view) {
        submit();
    }

    /**
     * 显示联系人列表
     * @param contacts 联系人
     */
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
        // Tapping A then B shows "完成(2)"; tapping A again removes it and shows "完成(1)".
        if (selectedUids.contains(uid)) {
            selectedUids.remove(uid);
        } else {
            selectedUids.add(uid);
        }
        // 更新“完成”按钮文字（显示选中数量）
        confirmButton.setText(selectedUids.isEmpty() ? "完成" : "完成(" + selectedUids.size() + ")");
    }

    /**
     * 提交选中结果
     */
    private void submit() {
        // Returns early while isBusy() is true. An empty selection is rejected with a toast before
        // any request.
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
        requestWithObjectCallback("order/saveaddjoin", reqParams,
                (code, msg, obj) -> onAddResult(code, msg, obj)
        );
    }

    private void onAddResult(int code, String msg, JSONObject obj) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            Intent data = new Intent();
            // The caller receives the server object as a string under "data".
            data.putExtra("data", JsonUtil.objectToString(obj));
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Shows the server message, with "添加失败" as fallback. The screen stays open so the user
            // can retry.
            showToastMessage(msg, "添加失败");
        }
    }
}
