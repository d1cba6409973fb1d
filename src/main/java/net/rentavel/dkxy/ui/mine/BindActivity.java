/*
 * Binds a bank card in two steps. onCreate shows the cached real name and a masked ID number.
 * checkBank sends these with the entered card number and reserved mobile to user/checkbank, and
 * onCheckResult keeps the card details from the reply and opens the confirmation overlay. The
 * overlay's submit sends those kept values, not the raw input, to user/bindbank. On success the
 * reply replaces the cached user info and RESULT_OK goes back to the caller, which BankActivity
 * uses to refresh.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

/**
 * 绑定银行卡页面，分两步：先查银行卡信息，再确认绑定
 */
public class BindActivity extends BaseActivity {

    private EditText cardInput;       // 银行卡号输入框
    private EditText mobileInput;     // 预留手机号输入框
    private View boundCardView;       // 验证通过后展示的银行卡确认视图

    /**
     * Read from the cache in onCreate and sent unmasked with the check request; only the on-screen
     * copy of the ID is masked.
     */
    private String realName;          // 真实姓名
    private String idCard;            // 身份证号
    private String bankName;          // 银行卡名称
    /**
     * Filled from the check reply, and submitBind sends these values, so a bind request carries
     * data only after a successful check.
     */
    private String bankCard;          // 银行卡号
    private String reservedMobile;    // 预留手机号

    // 提交绑定银行卡
    private void submitBind() {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("bankname", bankName);
        params.put("bankcard", bankCard);
        params.put("rsvmobile", reservedMobile);
        requestWithObjectCallback("user/bindbank", params, this::onBindResult);
    }

    // 绑定结果回调
    private void onBindResult(int code, String message, JSONObject object) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            CacheStore.setUserInfo(this, object);
            setResult(RESULT_OK); // 绑定成功，通知调用方
            finish();
        } else {
            showToastMessage(message, "绑定失败");
        }
    }

    // 返回上一步，关闭覆盖层
    private void goBack(View v) {
        // Returns to the input form without a request; the kept card fields stay until the next
        // successful check overwrites them.
        dismissOverlay();
    }

    // 点击绑定按钮，提交绑定
    private void onSubmitClick(View v) {
        submitBind();
    }

    // 银行卡查询结果：成功则展示银行卡信息
    private void onCheckResult(int code, String message, JSONObject object) {
        hideLoading();
        if (code == BaseActivity.succCode) {
            // 保存银行卡信息
            bankName = JsonUtil.getString(object, "bankname");
            bankCard = JsonUtil.getString(object, "bankcard");
            reservedMobile = JsonUtil.getString(object, "rsvmobile");
            // 展示银行卡
            showBoundCard(object);
        } else {
            showToastMessage(message, "验证失败");
        }
    }

    // 点击下一步，验证银行卡
    private void onCheckClick(View v) {
        checkBank();
    }

    // 银行卡确认视图加载完成，绑定点击事件
    private void onBoundCardInflated(View view) {
        // Stored so showBoundCard can fill the overlay's text views after showOverlay.
        boundCardView = view;
        bindClick(view.findViewById(R.id.close), this::goBack); // 关闭按钮
        bindClick(view.findViewById(R.id.submit), this::onSubmitClick); // 绑定按钮
    }

    // 隐藏身份证号中间位数（保留前2后2）
    private String maskIdCard(String input) {
        if (input == null) {
            return null;
        }

        String id = input.trim();
        // IDs of four characters or fewer are shown unmasked.
        if (id.length() <= 4) {
            return id; // 长度不足，直接显示
        }

        StringBuilder output = new StringBuilder();
        // Example "ABCDEFG": A and B are kept, indexes 2 to 4 become stars, and F and G are kept,
        // giving "AB***FG".
        for (int i = 0; i < id.length(); i++) {
            if (i < 2 || i >= id.length() - 2) {
                output.append(id.charAt(i)); // 保留前2后2
            } else {
                output.append("*");          // 中间用*替换
            }
        }

        return output.toString();
    }

    // 验证银行卡：校验输入后提交查询
    private void checkBank() {
        // Only emptiness is checked here; the card and mobile formats are left to the check
        // request.
        String card = cardInput.getText().toString();
        if (StringUtil.isEmpty(card)) {
            showToast("请输入银行卡号");
            cardInput.requestFocus();
            return;
        }

        String mobile = mobileInput.getText().toString();
        if (StringUtil.isEmpty(mobile)) {
            showToast("请输入预留手机号");
            mobileInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams params = new RequestParams();
        // Name and ID come from the cached user info rather than user input, so this page relies
        // on certification data already being cached.
        params.put("idname", realName);
        params.put("idcard", idCard);
        params.put("bankcard", card);
        params.put("rsvmobile", mobile);
        requestWithObjectCallback("user/checkbank", params, this::onCheckResult);
    }

    // 展示银行卡覆盖层
    private void showBoundCard(JSONObject checkResult) {
        // The fields below are filled only if onBoundCardInflated has already set boundCardView
        // when showOverlay returns.
        showOverlay(R.layout.activity_bound_card, R.id.container, this::onBoundCardInflated);
        View view = boundCardView;
        if (view != null) {
            // 设置银行卡名称
            TextView tv = view.findViewById(R.id.bankName);
            tv.setText(bankName);
            // 设置银行卡号
            tv = view.findViewById(R.id.bankCard);
            tv.setText(bankCard);
            // 设置预留手机号
            tv = view.findViewById(R.id.mobile);
            tv.setText(reservedMobile);
            // 设置实名姓名
            tv = view.findViewById(R.id.realName);
            // Name and ID here come from the check reply, not from the cached values shown on the
            // form.
            tv.setText(JsonUtil.getString(checkResult, "idname"));
            // 设置实名身份证号
            tv = view.findViewById(R.id.idCard);
            tv.setText(JsonUtil.getString(checkResult, "idcard"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        JSONObject userInfo = CacheStore.getUserInfo(this);

        // 展示真实姓名
        realName = JsonUtil.getString(userInfo, "idname");
        TextView tv = findViewById(R.id.realName);
        tv.setText(realName);

        // 展示隐藏后的身份证号
        idCard = JsonUtil.getString(userInfo, "idcard");
        tv = findViewById(R.id.idCard);
        // Masked only on screen; the idCard field keeps the full value for the request.
        tv.setText(maskIdCard(idCard));

        // 初始化输入框
        cardInput = findViewById(R.id.card);
        mobileInput = findViewById(R.id.reservedMobile);

        // 绑定“下一步”按钮点击事件
        bindClick(findViewById(R.id.bank), this::onCheckClick);
    }

}
