/*
 * Clocks the worker in on an order, using a location and at least two camera photos. On create it
 * gets the location, posts it to "index/clockin" and fills the list of candidate orders from the
 * response. When an "id" extra was passed, the list is narrowed to that order. Picking a row sets
 * orderId and the selected view. The clock button checks the network, takes a fresh location and,
 * unless it is 0,0, posts the order id, the uploaded photo ids and the point to "order/workin". On
 * success it plays a sound and returns RESULT_OK.
 */
package net.rentavel.dkxy.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.amap.LocationUtils;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.net.NetworkUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.base.PhotoPickActivity;
import net.rentavel.dkxy.data.AppUtils;

import org.json.JSONObject;

public class WorkinActivity extends PhotoPickActivity {
    /**
     * The order to clock in on; 0 means none has been chosen, and clockIn rejects that.
     */
    private int orderId;
    /**
     * The select button currently marked selected; onItemSelected clears it when another row is
     * picked.
     */
    private View selectedItemView;

    private void onOrdersLoaded(int id, View loadingView, int code, String error, JSONObject json) {
        hideLoading();
        if (code != succCode) {
            showToastMessage(error, "数据异常");
        } else {
            showOrders(json, id);
        }
        // Made visible on both success and failure, after the loading indicator started in
        // onCreate is hidden.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping the button that is already selected does nothing, so a choice can be changed but not
     * cleared.
     */
    private void onItemSelected(View clickedView, int selectedId, View view) {
        View previousSelected = selectedItemView;
        if (clickedView == previousSelected) {
            return;
        }
        if (previousSelected != null) {
            previousSelected.setSelected(false);
        }
        clickedView.setSelected(true);
        selectedItemView = clickedView;
        orderId = selectedId;
    }

    private void onLocationResult(String province, String city, String district, double lng, double lat, String street) {
        // A 0,0 position is treated as no fix: the location permission check runs instead of
        // submitting.
        if (lng == 0 && lat == 0) {
            AppUtils.checkLocationPermission(this);
        } else {
            // The point is sent as "lng,lat" with longitude first, e.g. lng 120.1 and lat 30.2
            // give "120.1,30.2".
            String point = lng + "," + lat;
            submitClockIn(point);
        }
    }

    private void onClockInClicked(View view) {
        clockIn();
    }

    /**
     * Province, city, district and street are received, but only lng and lat are sent.
     */
    private void requestClockIn(int id, View loadingView, String province, String city, String district,
                                double lng, double lat, String street) {
        RequestParams params = new RequestParams();
        params.put("lng", String.valueOf(lng));
        params.put("lat", String.valueOf(lat));
        requestWithRetry("index/clockin", params, (code, error, json) -> onOrdersLoaded(id, loadingView, code, error, json));
    }

    private void bindOrderItem(boolean isSingleOrder, int selectedId, View itemView, JSONObject order) {
        View selectBtn = itemView.findViewById(R.id.order_select);
        // This local orderId shadows the field; this.orderId below refers to the field.
        int orderId = JsonUtil.getInt(order, "id");
        // A row starts selected when it is the only row or when it matches the id passed in. That
        // row then sets orderId and selectedItemView.
        if (isSingleOrder || orderId == selectedId) {
            selectBtn.setSelected(true);
            selectedItemView = selectBtn;
            this.orderId = orderId;
        }
        ((TextView) itemView.findViewById(R.id.order_no)).setText(JsonUtil.getString(order, "orderNo"));
        ((TextView) itemView.findViewById(R.id.order_title)).setText(JsonUtil.getString(order, "title"));
        // Captures this row's id, so picking the row sets orderId to it.
        bindClick(selectBtn, view -> onItemSelected(selectBtn, orderId, view));
    }

    private void onClockInResponse(int code, String error, JSONObject json) {
        hideLoading();
        if (code == succCode) {
            showToastMessage(error, "打卡成功");
            AppUtils.playSound(this, R.raw.workin);
            setResult(RESULT_OK);
            finish();
        } else {
            showToastMessage(error, "打卡失败");
        }
    }

    private void clockIn() {
        if (orderId == 0) {
            showToast("请选择打卡项目");
            return;
        }
        // When NetworkUtil reports no network, the location permission check runs and no location
        // is requested.
        if (!NetworkUtil.isAvailable(this)) {
            AppUtils.checkLocationPermission(this);
            return;
        }
        // The location callback continues in onLocationResult, which submits only with a real fix.
        LocationUtils.requestLocation(getApplicationContext(), (province, city, district, longitude, latitude, street) -> onLocationResult(province, city, district, longitude, latitude, street));
    }

    private void showOrders(JSONObject data, int selectedId) {
        ((TextView) findViewById(R.id.logs_time)).setText(JsonUtil.getString(data, "time"));
        ((TextView) findViewById(R.id.logs_position)).setText(JsonUtil.getString(data, "position"));
        List<JSONObject> orderList = JsonUtil.getObjectList(data, "orderList");
        List<JSONObject> resultList = new ArrayList<>();
        // With an id from the caller, only the first matching order is kept; without one, every
        // order is listed. For example, id 7 with orders [5, 7] gives [7], which is then
        // preselected. An id that matches nothing leaves the list empty, and orderId stays 0.
        if (selectedId != 0) {
            for (JSONObject item : orderList) {
                if (JsonUtil.getInt(item, "id") == selectedId) {
                    resultList.add(item);
                    break;
                }
            }
        } else {
            resultList.addAll(orderList);
        }
        // isSingle preselects a lone row even when no id was passed.
        boolean isSingle = resultList.size() == 1;
        fillListLayout(findViewById(R.id.work_ids), R.layout.adapter_clock_order, resultList,
                (itemView, order) -> bindOrderItem(isSingle, selectedId, itemView, order));
    }

    private void submitClockIn(String point) {
        int imageCount = pickGrid.getImageCount();
        // A count of -1 means an upload is still running. It is checked first so it is not
        // reported as too few photos.
        if (imageCount == -1) {
            showToast("正在上传图片");
            return;
        }
        // Fewer than two photos blocks submission; for example, a count of 1 shows 照片数量不足.
        if (imageCount < 2) {
            showToast("照片数量不足");
            return;
        }
        // Ids of the photos already uploaded through the grid's upload listener, sent as picids.
        String picIds = pickGrid.getIds();
        showLoading();
        RequestParams params = new RequestParams();
        params.put("id", orderId);
        params.put("picids", picIds);
        params.put("inpoint", point);
        requestWithObjectCallback("order/workin", params, (code, error, json) -> onClockInResponse(code, error, json));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workin);
        View loadingView = findViewById(R.id.layout_loading);
        // Hidden until the clock-in data returns; onOrdersLoaded shows it again.
        loadingView.setVisibility(View.GONE);
        int id = getIntExtra("id");
        pickGrid = findViewById(R.id.pick_gv);
        // Selection limit of 2; submitClockIn also requires at least 2.
        pickGrid.setMutiSelectMaxSize(2);
        pickGrid.setUploadFile(createPhotoUploadListener("workin"));
        pickGrid.setDeleteFile(createDeleteListener("workin"));
        pickGrid.setCameraOnly(this);
        bindClick(findViewById(R.id.btn_clock), view -> onClockInClicked(view));
        View clockBtn = findViewById(R.id.btn_clock);
        clockBtn.findViewById(R.id.text).setBackgroundResource(R.drawable.shape_btn_blue);
        showLoading();
        // The "id" extra is passed through to showOrders so the list can be narrowed to that
        // order.
        LocationUtils.requestLocation(this, (province, city, district, longitude, latitude, street) -> requestClockIn(id, loadingView, province, city, district, longitude, latitude, street));
    }

}
