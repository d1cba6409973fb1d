/*
 * Collects a real name and ID number and posts them to user/namecert. On success it stores the
 * reply as the cached user info and returns RESULT_OK; AssetsActivity reloads on that result
 * (request 4001) and reads namecert and idname from the cache.
 */
package net.rentavel.dkxy.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

/**
 * 实名认证页面
 * 流程：输入真实姓名 + 身份证号 → 调用接口认证 → 认证成功后关闭页面并返回结果
 */
public class CertActivity extends BaseActivity {

    private EditText nameInput;
    private EditText idCardInput;

    // 点击“下一步”按钮提交认证
    private void onSubmitClick(View v) {
        submitCert();
    }

    // 提交实名认证请求
    private void submitCert() {
        // 校验姓名
        String name = nameInput.getText().toString();
        if (StringUtil.isEmpty(name)) {
            showToast("请输入真实姓名");
            nameInput.requestFocus();
            return;
        }

        // 校验身份证号
        String idCard = idCardInput.getText().toString();
        // Only emptiness is checked; the ID format is left to the certification request.
        if (StringUtil.isEmpty(idCard)) {
            showToast("请输入身份证号");
            idCardInput.requestFocus();
            return;
        }

        // 发起认证请求
        showLoading();
        RequestParams params = new RequestParams();
        params.put("idname", name);
        params.put("idcard", idCard);
        requestWithObjectCallback("user/namecert", params, this::onCertResult);
    }

    // 认证结果回调
    private void onCertResult(int code, String message, JSONObject object) {
        hideLoading();

        // 认证成功：更新用户信息缓存，关闭页面
        if (code == BaseActivity.succCode) {
            // The reply replaces the whole cached user info, which becomes the source of the name
            // and ID that BindActivity later reads.
            CacheStore.setUserInfo(this, object);
            showToastMessage(message, "认证成功");
            setResult(RESULT_OK);
            finish();
        } else {
            // 认证失败，显示错误信息
            showToastMessage(message, "身份信息错误");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert);

        // 初始化输入框
        nameInput = findViewById(R.id.name);
        idCardInput = findViewById(R.id.idNumber);

        // 绑定“下一步”按钮点击事件
        bindClick(findViewById(R.id.cert), this::onSubmitClick);
    }

}
