/*
 * Clocks the worker out of an order, using a location, at least two camera photos and a written
 * log of at least 15 characters. On create it posts the current location to "index/clockout". The
 * response supplies the order id and the clock-in details shown on screen. The clock button checks
 * the network, takes a fresh location and posts the id, photo ids, point and log to
 * "order/workout". The log is kept as a draft in CacheStore: it is saved on back when it has
 * changed, then restored and cleared on the next create.
 */
package net.rentavel.dkxy.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.net.NetworkUtil;
import net.rentavel.comm.ppgv.PhotoShow;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.PhotoPickActivity;
import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;

import org.json.JSONObject;

public class WorkoutActivity extends PhotoPickActivity {
    /**
     * Set only from the "orderId" field of the clockout response, not from an intent extra.
     */
    private int orderId;
    /**
     * Holds the last restored draft. restoreDraft always resets it to "", so on back any non-empty
     * log counts as changed and is saved.
     */
    private String cachedLog = "";
    private EditText logEditText;

    private String getLogText() {
        // Trimmed, so input made only of whitespace counts as empty.
        return logEditText.getText().toString().trim();
    }

    private void onLoadResult(View loadingView, int code, String error, JSONObject json) {
        hideLoading();
        if (code == succCode) {
            showOrderDetail(json);
            // The content view is shown only on success; on failure it stays hidden.
            loadingView.setVisibility(View.VISIBLE);
        } else {
            showToastMessage(error, "加载上工信息失败");
        }
    }

    private void onLocationReceived(String province, String city, String district, double longitude, double latitude, String street) {
        // A 0,0 position means no fix, so the permission check runs instead of submitting.
        if (longitude == 0 && latitude == 0) {
            AppUtils.checkLocationPermission(this);
        } else {
            String address = AppUtils.joinNonEmpty(city, district);
            // Sent as "longitude,latitude", e.g. "120.1,30.2".
            String point = longitude + "," + latitude;
            submitClockOut(point, address);
        }
    }

    private void requestClockOut(View loadingView, String province, String city, String district,
                                 double longitude, double latitude, String street) {
        RequestParams params = new RequestParams();
        params.put("lng", String.valueOf(longitude));
        params.put("lat", String.valueOf(latitude));
        // onLoadResult hides the loading indicator started in onCreate and fills the screen from
        // the response.
        requestWithObjectCallback("index/clockout", params, (code, error, json) -> onLoadResult(loadingView, code, error, json));
    }

    private void onClockOutClicked(View view) {
        clockOut();
    }


    private void onClockOutResponse(int code, String error, JSONObject json) {
        hideLoading();
        if (code == succCode) {
            showToastMessage(error, "打卡成功");
            AppUtils.playSound(this, R.raw.workout);
            setResult(RESULT_OK);
            finish();
        } else {
            showToastMessage(error, "打卡失败");
        }
    }

    private void clockOut() {
        // With no network, the permission check runs and no location is requested.
        if (!NetworkUtil.isAvailable(this)) {
            AppUtils.checkLocationPermission(this);
            return;
        }
        LocationUtils.requestLocation(getApplicationContext(), (province, city, district, longitude, latitude, street) -> onLocationReceived(province, city, district, longitude, latitude, street));
    }

    /**
     * Puts the saved log into the editor only if it is non-empty, then deletes the stored copy.
     * For example, a draft "abc" fills the editor, the cache is cleared and cachedLog returns to
     * "", so the next back press saves "abc" again.
     */
    private void restoreDraft() {
        cachedLog = CacheStore.getWorkoutCache(this);
        if (StringUtil.isEmpty(cachedLog)) {
            cachedLog = "";
        }
        if (!StringUtil.isEmpty(cachedLog)) {
            logEditText.setText(cachedLog);
        }
        CacheStore.clearWorkoutCache(this);
        cachedLog = "";
    }

    private void saveDraft(String logText) {
        CacheStore.setWorkoutCache(this, logText);
    }

    @Override
    public boolean shouldConsumeBack() {
        // Saves the draft whenever the trimmed text differs from cachedLog, and returns false so
        // the back press is not consumed.
        String currentText = getLogText();
        if (!currentText.equals(cachedLog)) {
            saveDraft(currentText);
        }
        return false;
    }

    private void showOrderDetail(JSONObject data) {
        ((TextView) findViewById(R.id.logs_time)).setText(JsonUtil.getString(data, "time"));
        ((TextView) findViewById(R.id.logs_position)).setText(JsonUtil.getString(data, "position"));
        // The order to clock out of comes from this response.
        orderId = JsonUtil.getInt(data, "orderId");
        ((TextView) findViewById(R.id.order_no)).setText(JsonUtil.getString(data, "orderNo"));
        ((TextView) findViewById(R.id.order_title)).setText(JsonUtil.getString(data, "title"));
        ((TextView) findViewById(R.id.logs_in)).setText(JsonUtil.getString(data, "inTime"));
        ((TextView) findViewById(R.id.order_address)).setText(JsonUtil.getString(data, "inAddress"));
        PhotoShow photoShow = findViewById(R.id.logs_photos);
        List<JSONObject> inPics = JsonUtil.getObjectList(data, "inPics");
        AppUtils.showPhotoList(photoShow, inPics);
    }

    private void submitClockOut(String point, String address) {
        int imageCount = pickGrid.getImageCount();
        if (imageCount == -1) {
            showToast("正在上传图片");
            return;
        }
        // Photos are checked before the log, so with too few photos the log is never validated.
        if (imageCount < 2) {
            showToast("照片数量不足");
            return;
        }
        String picIds = pickGrid.getIds();
        String content = logEditText.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast("请输入日志");
            logEditText.requestFocus();
            return;
        } else if (content.length() < 15) {
            showToast("日志字数不足");
            logEditText.requestFocus();
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        params.put("picids", picIds);
        params.put("outpoint", point);
        params.put("content", content);
        requestWithObjectCallback("order/workout", params, (code, error, json) -> onClockOutResponse(code, error, json));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);
        View loadingView = findViewById(R.id.layout_loading);
        loadingView.setVisibility(View.GONE);
        pickGrid = findViewById(R.id.pick_gv);
        // Up to 4 photos can be picked here, and submitClockOut requires at least 2.
        pickGrid.setMutiSelectMaxSize(4);
        pickGrid.setUploadFile(createPhotoUploadListener("workout"));
        pickGrid.setDeleteFile(createDeleteListener("workout"));
        pickGrid.setCameraOnly(this);
        logEditText = findViewById(R.id.logs_text);
        showLoading();
        // This first location only loads the clockout details; clockOut takes a fresh location
        // when submitting.
        LocationUtils.requestLocation(this, (province, city, district, longitude, latitude, street) -> requestClockOut(loadingView, province, city, district, longitude, latitude, street));
        //点击打卡
        bindClick(findViewById(R.id.btn_clock), view -> onClockOutClicked(view));
        // Runs after logEditText is found, since it writes the draft into that field.
        restoreDraft();
    }
}
