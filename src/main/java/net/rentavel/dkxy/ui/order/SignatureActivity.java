/*
 * Collects the customer's handwritten signature and a three-level service grade for an order, then
 * uploads them together with the arrive time, finish time and content the caller passed in.
 * onCreate reads those extras and wires the buttons. The grade buttons set the grade field and the
 * selection state. Submit requires both a signature and a grade and then asks for confirmation. On
 * confirm, the pad's transparent bitmap is saved to a file and posted with the other fields to
 * "order/savesheet". On success the finish-online cache is cleared and the activity returns
 * RESULT_OK with the response's "pic" value.
 */
package net.rentavel.dkxy.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.HttpUtils;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class SignatureActivity extends BaseActivity {
    private SignaturePad signaturePad;
    /**
     * Stays null until a grade button is tapped, and onSubmitClicked refuses to submit while it is
     * null. It holds the label text that is sent as the "grade" parameter.
     */
    private String grade = null;
    private int orderId;
    /**
     * Copied from the "start", "end" and "content" extras and only forwarded in the upload.
     */
    private String arriveTime, finishTime, signContent;
    private void submitSignature() {
        // The true argument asks the signature pad library to trim the blank space around the
        // drawing; the background stays transparent.
        Bitmap bitmap = signaturePad.getTransparentSignatureBitmap(true);
        uploadSheet(bitmap);
    }

    private void onBackClicked(View view) {
        confirmExit();
    }

    private void clearSignature(View view) {
        signaturePad.clear();
    }

    private void onSubmitClicked(View view) {
        // The signature is checked before the grade, so a user who has done neither sees only the
        // signature message.
        if (signaturePad.isEmpty()) {
            showToast("请客户在屏幕上签字");
            return;
        }
        if (grade == null) {
            showToast("请客户对服务评价");
            return;
        }
        // The upload starts only from the dialog's confirm action; cancelling keeps the pad
        // content.
        showConfirmDialogSimple("确定完成单据创建", "确定", () -> submitSignature(), "取消", null, true);
    }

    /**
     * Each grade method selects its own button and clears the other two, so only one grade appears
     * selected. All three methods set the four icons the same way.
     */
    private void updateGradeBad(View firstBtn, View secondBtn, View thirdBtn, View firstIcon,
                                View secondIcon, View thirdIcon, View fourthIcon, View clickedView) {
        grade = "很差";
        firstBtn.setSelected(true);
        secondBtn.setSelected(false);
        thirdBtn.setSelected(false);
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);
        fourthIcon.setVisibility(View.GONE);
    }

    private void updateGradeNormal(View firstBtn, View secondBtn, View thirdBtn, View firstIcon,
                                   View secondIcon, View thirdIcon, View fourthIcon, View clickedView) {
        grade = "一般";
        firstBtn.setSelected(false);
        secondBtn.setSelected(true);
        thirdBtn.setSelected(false);
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);
        fourthIcon.setVisibility(View.GONE);

    }

    private void updateGradeGood(View firstBtn, View secondBtn, View thirdBtn, View firstIcon,
                                 View secondIcon, View thirdIcon, View fourthIcon, View clickedView) {
        grade = "满意";
        firstBtn.setSelected(false);
        secondBtn.setSelected(false);
        thirdBtn.setSelected(true);
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);
        fourthIcon.setVisibility(View.GONE);
    }

    private void onSaveResult(int code, String error, JSONObject data) {
        hideLoading();
        // succCode comes from the base class; any other code shows a toast built from the error
        // and the 上传失败 text.
        if (code == succCode) {
            showToast("电子版已保存");
            // The cache is cleared only after a successful save, so a failed upload leaves it in
            // place.
            CacheStore.clearFinishOnlineCache(this);
            // The caller receives the server's "pic" value for the saved signature in the result
            // intent.
            setResult(RESULT_OK, new Intent().putExtra("pic", JsonUtil.getString(data, "pic")));
            finish();
        } else {
            showToastMessage(error, "上传失败");
        }
    }

    private void uploadSheet(Bitmap bitmap) {
        showLoading();
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", orderId);
        requestParams.put("arrivetime", arriveTime);
        requestParams.put("finishtime", finishTime);
        requestParams.put("content", signContent);
        requestParams.put("grade", grade);
        // The bitmap is written to a file at quality 80, and the returned path is what gets
        // uploaded.
        String filePath = cn.finalteam.rxgalleryfinal.RxGalleryFinal.saveBitmap(this, bitmap, 80);
        List<String> fileList = new ArrayList<>();
        fileList.add(filePath);
        // Sent as a one-element file list under the "esign" key.
        requestParams.putFiles("esign", fileList);
        // Both progress callbacks are empty. The loading indicator stays up until onSaveResult
        // hides it.
        requestWithProgress("order/savesheet", requestParams, (code, error, data) -> onSaveResult(code, error, data), new HttpUtils.ProgressListener() {
            @Override
            public void onProgress(long progress, long total) {

            }
            @Override
            public void onLength(long speed) {

            }
        });
    }

    public void confirmExit() {
        // When isEmpty() is true the screen closes without asking. Otherwise the user must confirm,
        // because leaving drops the signature.
        if (!signaturePad.isEmpty()) {
            showConfirmDialogSimple("返回编辑，客户签字将丢失", "返回", () -> finish(),
                    "取消", null, true);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen, with the status bar hidden, before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signature);
        // The caller must pass "id", "start", "end" and "content"; these values are sent unchanged
        // on upload.
        orderId = getIntExtra("id");
        arriveTime = getStringExtra("start");
        finishTime = getStringExtra("end");
        signContent = getStringExtra("content");

        signaturePad = findViewById(R.id.signature_pad);

        bindClick(findViewById(R.id.btn_back), view -> onBackClicked(view));
        bindClick(findViewById(R.id.btn_clear), view -> clearSignature(view));
        bindClick(findViewById(R.id.btn_submit), view -> onSubmitClicked(view));

        // The grade lambdas capture these views, so each tap updates the same views without
        // looking them up again.
        View firstBtn = findViewById(R.id.btn1);
        View secondBtn = findViewById(R.id.btn2);
        View thirdBtn = findViewById(R.id.btn3);
        View firstIcon = findViewById(R.id.fbg1);
        View secondIcon = findViewById(R.id.fbg2);
        View thirdIcon = findViewById(R.id.fbg3);
        View fourthIcon = findViewById(R.id.fbg4);
        bindClick(firstBtn, v -> updateGradeBad(firstBtn, secondBtn, thirdBtn, firstIcon, secondIcon, thirdIcon, fourthIcon, v));
        bindClick(secondBtn, v -> updateGradeNormal(firstBtn, secondBtn, thirdBtn, firstIcon, secondIcon, thirdIcon, fourthIcon, v));
        bindClick(thirdBtn, v -> updateGradeGood(firstBtn, secondBtn, thirdBtn, firstIcon, secondIcon, thirdIcon, fourthIcon, v));
    }

}
