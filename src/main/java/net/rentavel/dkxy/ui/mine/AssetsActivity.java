/*
 * Shows the user's balances and gates withdrawal. loadAssets first reads the cached user info to
 * set up the real-name and bank-card rows and their click handlers, then requests user/assets.
 * onAssetsLoaded fills the amounts through showAssets and only then reveals the content that
 * onCreate hid. The bank row's label doubles as the bound-card flag that withdraw checks, and
 * money holds the withdrawable amount for the same check. Results from the certification (4001),
 * withdraw (4002) and bank (4003) screens rerun loadAssets, so the page reflects the updated
 * cache.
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
 * 我的资产
 * 展示账户余额、收益金额、结算周期，并提供提现入口
 */
public class AssetsActivity extends BaseActivity {

    private View contentView;       // 内容布局（加载完成后显示）
    private View certRow;           // 实名认证行
    private TextView certNameText;  // 实名认证姓名
    private View certArrow;         // 实名认证箭头
    private View bankRow;           // 银行卡行
    private TextView bankText;      // 银行卡文本

    /**
     * Stays null until the first successful asset response; withdraw compares it as the formatted
     * display string, not as a number.
     */
    private String money;           // 当前可提现金额（字符串）

    // 展示资产数据到界面
    private void showAssets(JSONObject object) {
        money = JsonUtil.getString(object, "money");
        TextView tv = findViewById(R.id.amount);   // 账户金额
        tv.setText(JsonUtil.getString(object, "amount"));
        tv = findViewById(R.id.money);            // 可提现金额
        tv.setText(money);
        tv = findViewById(R.id.frozen);           // 冻结金额
        tv.setText(JsonUtil.getString(object, "frozen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        contentView = findViewById(R.id.content);     // 内容布局
        // Hidden until the asset request succeeds, so a failed load shows only the toast and no
        // empty amounts.
        contentView.setVisibility(View.GONE);         // 默认隐藏，加载完成后显示

        certRow = findViewById(R.id.cert);            // 实名认证行
        certNameText = certRow.findViewById(R.id.value);
        certArrow = certRow.findViewById(R.id.arrow);

        bankRow = findViewById(R.id.bank);            // 银行卡行
        bankText = bankRow.findViewById(R.id.value);

        showLoading();          // 首次进入显示加载动画
        loadAssets();           // 加载资产数据

        bindClick(findViewById(R.id.bills), this::openBills);     // 账单入口
        bindClick(findViewById(R.id.confirm), this::onWithdrawClick); // 提现按钮
        bindClick(findViewById(R.id.orderDetails), this::openOrderDetails); // 查看结算订单
    }

    // 打开账单页
    private void openBills(View v) {
        Intent intent = new Intent(this, BillActivity.class);
        startActivity(intent);
    }

    // 提现按钮点击，启动提现页
    private void onWithdrawClick(View v) {
        withdraw();
    }

    // 查看结算中的订单
    private void openOrderDetails(View v) {
        showToast("详见结算中的订单");
    }

    // 打开实名认证页
    private void openCertification(View v) {
        Intent intent = new Intent(this, CertActivity.class);
        startActivityForResult(intent, 4001);
    }

    // 银行卡行点击：
    // - 已实名：打开银行卡页
    // - 未实名：提示先完成实名认证
    private void openBankBinding(boolean nameCert, View v) {
        // nameCert is captured when loadAssets binds the row, so it reflects the cache at the last
        // reload, not at click time.
        if (!nameCert) {
            showToast("请先完成实名认证");
            return;
        }

        Intent intent = new Intent(this, BankActivity.class);
        startActivityForResult(intent, 4003);
    }

    // 资产接口回调
    private void onAssetsLoaded(int code, String message, JSONObject object) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            showAssets(object);
            // 加载成功后显示内容
            contentView.setVisibility(View.VISIBLE);
        } else {
            showToastMessage(message, "加载失败");
        }
    }

    // 加载资产页面所有数据：用户信息、银行卡状态、实名认证状态、资产金额
    private void loadAssets() {
        JSONObject userInfo = CacheStore.getUserInfo(this);

        // 判断实名认证状态
        String nameCertFlag = JsonUtil.getString(userInfo, "namecert");
        // Only the exact string "1" counts as certified; a missing key or any other value leaves
        // the row opening the certification page.
        boolean nameCert = "1".equals(nameCertFlag);
        if (nameCert) {
            certNameText.setText(JsonUtil.getString(userInfo, "idname")); // 显示姓名
            certArrow.setVisibility(View.GONE);        // 隐藏箭头，已认证不可点击
            // The row is rebound on every loadAssets run, so its handler follows the certification
            // state of the latest reload.
            bindClick(certRow, null);
        } else {
            // 未认证：点击打开认证页
            bindClick(certRow, this::openCertification);
        }

        // 显示银行卡状态
        String bankCard = JsonUtil.getString(userInfo, "bankcard");
        // An empty label marks a bound card. withdraw treats any non-blank text here as "not
        // bound", so this text must stay empty whenever a card exists.
        bankText.setText(StringUtil.isEmpty(bankCard) ? "未绑卡" : "");
        // 点击银行卡行（已认证时打开银行卡页，未认证时提示先认证）
        bindClick(bankRow, v -> openBankBinding(nameCert, v));

        // 请求资产接口
        RequestParams params = new RequestParams();
        // Results go to onAssetsLoaded, which hides the loading indicator; only the first call
        // from onCreate is preceded by showLoading.
        requestWithRetry("user/assets", params, this::onAssetsLoaded);
    }

    // 点击提现：校验条件后启动提现页
    private void withdraw() {
        // 校验是否已绑定银行卡
        String bankLabel = bankText.getText().toString().trim();
        // Reads the label set in loadAssets: "未绑卡" is non-empty and blocks withdrawal, while an
        // empty label passes.
        if (bankLabel.length() > 0) {    // 未绑定银行卡
            showToast("请先绑定银行卡");
            return;
        }

        // 校验可提现金额是否大于0
        if ("￥0.00".equals(money)) {
            showToast("暂无可提现金额");
            return;
        }
        // Any money value other than that exact text passes this check, including null before the
        // first successful load.
        Intent intent = new Intent(this, WithdrawActivity.class);
        startActivityForResult(intent, 4002);  // 跳转到提现页
    }

    // 接收子页面返回结果，刷新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4001 and 4002 reload only on RESULT_OK. 4003 reloads on any result, because BankActivity
        // never sets a result and changes the cached user info directly.
        switch (requestCode) {
            case 4001:
                if (resultCode == RESULT_OK) {   // 实名认证成功
                    loadAssets();              // 重新加载资产数据
                    // Tells the screen that opened this one that certification changed the cached
                    // user info.
                    setResult(RESULT_OK);      // 通知上级页面刷新
                    return;
                }
                break;
            case 4003:  // 银行卡页返回，重新加载数据
                loadAssets();
                return;
            case 4002:
                if (resultCode == RESULT_OK) {   // 提现成功
                    loadAssets();              // 重新加载资产数据
                    return;
                }
                break;
            default:
                break;
        }
        // Unlisted codes, and 4001 or 4002 without RESULT_OK, fall through to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
