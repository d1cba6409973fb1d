/*
 * Lets the worker supply the completion sheet photo for an order. onCreate sets the photo picker
 * to upload under "sheet" and then fetches "order/sheet". onSheetLoaded fills the title and order
 * number and calls setPhoto, which switches between showing the stored photo and showing the
 * upload prompt with the save button. Tapping the photo asks to clear it through "order/delsheet",
 * saving posts the uploaded path to "order/savesheet", and the online route opens OnlineActivity
 * and takes back its "pic". Each of these that succeeds sets RESULT_OK, so the caller can reload.
 */
package net.rentavel.dkxy.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.ppgv.PickImage;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.AppUtils;

import org.json.JSONObject;

public class FinishActivity extends BaseActivity {
    private static final int maxImageSize = 1920;

    private View imageContainer;
    private View saveButton;
    private View hintView;
    private PickImage photoPicker;
    private int orderId;
    /**
     * True while a photo from the server or the signature screen is on display. saveSheet checks
     * it when nothing new was uploaded.
     */
    private boolean hasImage = false;

    private void confirmClearPhoto() {
        // Only the confirm button runs deleteSheet. The other button closes the dialog without any
        // action.
        showConfirmDialogSimple("清除当前照片，重新上传", "确定清除", this::deleteSheet,"再想想", null, false);
    }

    // 清除完工单
    private void deleteSheet() {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        requestWithObjectCallback( "order/delsheet", params, this::onDeleteSheetResult);
    }

    private void onDeleteSheetResult(int code, String msg, JSONObject res) {
        hideLoading();
        if (code == succCode) {
            // Returns the screen to the upload state and resets the picker.
            setPhoto(null);
            setResult(RESULT_OK);
        } else {
            showToastMessage(msg, "清除完工单失败");
        }
    }

    private void hideUploadHint() {
        // The picker's selected handler is registered in onCreate before hintView is assigned,
        // which is why this null check is here.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void onPickClicked(View btn) {
        confirmClearPhoto();
    }

    private void onSaveClicked(View btn) {
        saveSheet();
    }

    // 电子签单: the signed sheet comes back as "pic"
    private void onOnlineClicked(View btn) {
        startActivityForResult(new Intent(this, OnlineActivity.class).putExtra("id", orderId), 3301);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The signed sheet becomes the photo on display. Setting RESULT_OK here lets
        // DetailActivity reload even if the user leaves without saving.
        if (requestCode == 3301 && resultCode == RESULT_OK && data != null) {
            setPhoto(data.getStringExtra("pic"));
            setResult(RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_finish);
        View content = findViewById(R.id.content);
        content.setVisibility(View.GONE);
        orderId = getIntExtra("id");
        photoPicker = findViewById(R.id.pickImage);
        photoPicker.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoPicker.setSizeLimit(0, maxImageSize);
        photoPicker.setUploadFile(createPhotoUploadListener("sheet"));
        // Choosing an image hides the upload hint.
        photoPicker.setOnSelectedHandler(this::hideUploadHint);

        TextView tvTitle = findViewById( R.id.title);
        TextView tvOrderNo = findViewById(R.id.orderNo);
        imageContainer = findViewById(R.id.imageBox);
        bindClick(imageContainer, this::onPickClicked);
        // setPhoto shows the save button only while there is no photo.
        saveButton = findViewById(R.id.save);
        bindClick(saveButton, this::onSaveClicked);
        hintView = findViewById(R.id.hint);
        bindClick(findViewById(R.id.online), this::onOnlineClicked);
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        // The title, order number and content views are passed into the callback, so only the
        // photo-related views need fields.
        requestWithRetry( "order/sheet", params,
            (code, msg, res) -> onSheetLoaded(tvTitle, tvOrderNo, content, code, msg, res)
        );
    }

    private void onSheetLoaded(TextView tvTitle, TextView tvOrderNo, View content,  int code, String msg, JSONObject res) {
        hideLoading();
        if (code == succCode) {
            String title = JsonUtil.getString(res, "title");
            tvTitle.setText(title);
            String orderNo = JsonUtil.getString(res, "orderNo");
            tvOrderNo.setText(orderNo);
            String pic = JsonUtil.getString(res, "pic");
            setPhoto(pic);
            content.setVisibility(View.VISIBLE);
        } else {
            showToastMessage(msg, "接口异常");
        }
    }

    /**
     * A null or empty value means there is no sheet: the save button and hint come back, the image
     * box hides and the picker is reset.
     */
    private void setPhoto(String photo) {
        if (!StringUtil.isEmpty(photo)) {
            saveButton.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
            photoPicker.setImage(photo);
            hasImage = true;
        } else {
            saveButton.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            photoPicker.reset();
            hasImage = false;
        }
    }

    private void saveSheet() {
        // getImageUrl is null when nothing new was picked, "uploading" while an upload is running,
        // and otherwise the uploaded path. With no new image, an existing sheet just closes the
        // screen, and a missing one prompts for an upload.
        String image = photoPicker.getImageUrl();
        if ( null == image) {
            if (hasImage) {
                showToast("保存成功");
                finish();
            } else {
                showToast("请上传图片");
            }
            return;
        }
        if ("uploading".equals(image)) {
            showToast("正在上传图片");
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        params.put("pic", image);
        requestWithObjectCallback( "order/savesheet", params,
            (code, msg, res) -> onSaveResult(image, code, msg, res));
    }

    private void onSaveResult(String image, int code, String msg, JSONObject res) {
        hideLoading();
        if (code == succCode) {
            showToast("保存成功");
            // The returned pic is the uploaded path prefixed with the app's base URL.
            setResult(RESULT_OK, new Intent().putExtra("pic", AppUtils.getBaseUrl() + image));
            finish();
        } else {
            showToastMessage(msg, "保存失败");
        }
    }
}
