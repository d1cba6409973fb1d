/*
 * Asks a user who has just logged in without a password to set one, then reports back to
 * LoginActivity. The new password must be non-empty and at least 6 characters, and the
 * confirmation must match it exactly before anything is sent. The password alone is posted to
 * user/setpwd. Success sets RESULT_OK and finishes; LoginActivity goes home either way.
 */
package net.rentavel.dkxy.ui.front;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

public class SetActivity extends BaseActivity {

    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_setpwd2);

        View passwordBox = findViewById(R.id.et_pwd);
        newPasswordInput = passwordBox.findViewById(R.id.edt);

        View confirmPasswordBox = findViewById(R.id.et_pwd_again);
        confirmPasswordInput = confirmPasswordBox.findViewById(R.id.edt);

        // The back icon goes through onBackPressed, so it finishes without RESULT_OK, and the
        // caller sees a cancel.
        bindClick(findViewById(R.id.confirm_), this::onConfirmClick);
        bindClick(findViewById(R.id.iv_back), this::onBackClick);
    }

    private void onConfirmClick(View v) {
        submitPassword();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void submitPassword() {
        String newPassword = newPasswordInput.getText().toString();
        if (StringUtil.isEmpty(newPassword)) {
            showToast("请设置登录密码");
            newPasswordInput.requestFocus();
            return;
        }
        // Length counts UTF-16 chars, so "abc12" (5) is rejected and "abc123" (6) passes; this
        // screen sets no upper limit.
        if (newPassword.length() < 6) {
            showToast("密码至少6个字");
            newPasswordInput.requestFocus();
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString();
        if (StringUtil.isEmpty(confirmPassword)) {
            showToast("请确认登录密码");
            confirmPasswordInput.requestFocus();
            return;
        }
        // The confirmation is checked only after both fields are non-empty, so each failure shows
        // its own toast and focuses the field to fix.
        if (!confirmPassword.equals(newPassword)) {
            showToast("确认密码与登录密码不一致");
            confirmPasswordInput.requestFocus();
            return;
        }

        showLoading();
        RequestParams params = new RequestParams();
        params.put("password", newPassword);
        requestWithObjectCallback("user/setpwd", params, (code, msg, data) -> onSetPasswordResult(code, msg, data));
    }

    private void onSetPasswordResult(int code, String msg, JSONObject data) {
        hideLoading();
        // A success code with a null data object still counts as a failure, so the screen stays
        // open and shows the error toast.
        if (code == succCode && data != null) {
            showToastMessage(msg,"密码设置成功");
            setResult(RESULT_OK);
            finish();
        } else {
            showToastMessage(msg,"设置密码失败");
        }
    }
}
