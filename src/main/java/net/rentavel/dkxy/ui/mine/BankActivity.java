/*
 * Shows either the bound bank card or an add button, depending on whether the cached user info
 * holds a bankcard value. refreshBankCard rereads that cache each time it runs: at startup, after
 * BindActivity returns RESULT_OK for request 4008, and after a successful unbind, whose response
 * replaces the cached user info. Tapping the card row asks for confirmation before calling
 * user/unbindbank.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

/**
 * 银行卡页面
 */
public class BankActivity extends BaseActivity {

    private View addButton;          // “添加银行卡”按钮
    private View bankCardRow;        // 已绑定银行卡展示区域

    // 点击“添加银行卡”按钮，打开绑定银行卡页面
    private void onAddClick(View v) {
        Intent intent = new Intent(this, BindActivity.class);
        startActivityForResult(intent, 4008); // 请求码4008
    }

    // 点击已绑定银行卡区域，弹出解绑确认对话框
    private void onUnbindClick(View v) {
        // Only the confirm button leads to the unbind request; the cancel button is given no
        // action.
        showConfirmDialogSimple("解绑银行卡", "确定", () -> {
            unbindBank(); // 用户确认解绑
        }, "取消", null, true);
    }

    // 解绑接口回调处理：更新缓存并刷新界面
    private void onUnbindResult(int code, String message, JSONObject object) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            // The unbind response is stored as the whole user info, so the add button reappears
            // only if that response leaves bankcard empty.
            CacheStore.setUserInfo(this, object); // 更新用户信息缓存
            refreshBankCard(); // 刷新银行卡展示
        } else {
            showToastMessage(message, "解绑银行卡失败");
        }
    }

    /**
     * 格式化银行卡号：仅保留末四位，前面用*和空格分隔
     * 例如：1234567890123456 → * * * *   * * * *   * * * *   3456
     */
    private String formatCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }

        String card = cardNumber.trim();
        // Four characters or fewer are shown unmasked, since nothing would remain hidden.
        if (card.length() <= 4) {
            return card; // 卡号过短直接显示
        }

        StringBuilder output = new StringBuilder();
        // Groups are counted from the first character. Example "123456": indexes 0 and 1 give "* *
        // ", 2 and 3 give "34", index 4 adds the two-space gap, and the result is "* * 34  56".
        for (int i = 0; i < card.length(); i++) {
            // 每4位加两个空格
            if (i > 0 && i % 4 == 0) {
                output.append("  ");
            }
            // 前n-4位用* 替换
            if (i < card.length() - 4) {
                output.append("* ");
            } else {
                // 保留末四位
                output.append(card.charAt(i));
            }
        }

        return output.toString();
    }

    // 刷新银行卡展示区域：有卡则显示卡信息，无卡则显示添加按钮
    private void refreshBankCard() {
        JSONObject userInfo = CacheStore.getUserInfo(this);
        String bankcard = JsonUtil.getString(userInfo, "bankcard");
        // Exactly one of the add button and the card row is visible; the card row's text views are
        // filled only when a card exists.
        if (StringUtil.isEmpty(bankcard)) {
            // 无银行卡：显示添加按钮
            addButton.setVisibility(View.VISIBLE);
            bankCardRow.setVisibility(View.GONE);
        } else {
            // 有银行卡：显示卡片信息
            TextView tv = bankCardRow.findViewById(R.id.bankName);
            tv.setText(JsonUtil.getString(userInfo, "bankname"));
            tv = bankCardRow.findViewById(R.id.bankCard);
            tv.setText(formatCardNumber(bankcard));
            bankCardRow.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    // 调用解绑接口执行解绑
    private void unbindBank() {
        showLoading();
        RequestParams params = new RequestParams();
        requestWithObjectCallback("user/unbindbank", params, this::onUnbindResult);
    }

    // 接收子页面返回结果：绑定成功后刷新界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled bind skips the refresh; the cache is unchanged in that case, since
        // BindActivity writes it only on success.
        if (requestCode == 4008 && resultCode == RESULT_OK) {
            refreshBankCard();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        addButton = findViewById(R.id.add);
        bankCardRow = findViewById(R.id.cardRow);

        // Must come after the two lookups above, because refreshBankCard sets their visibility.
        refreshBankCard();  // 初始化刷新银行卡状态

        // 绑定添加按钮点击事件
        bindClick(addButton, this::onAddClick);
        // 绑定解绑点击事件
        bindClick(bankCardRow, this::onUnbindClick);
    }

}
