/*
 * Activity base for a paged pull-to-refresh list. It sets the subclass layout, finds the list
 * view, registers itself as the list's page source and with the BaseActivity list support, then
 * requests each page from the subclass's API path. Depending on isListResponse, a response arrives
 * either as a bare list or as an object whose "list" entry holds the items.
 */
package net.rentavel.comm.base;

import android.os.Bundle;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageResultCallback;
import net.rentavel.comm.pulltorefresh.PagedDataSource;

import org.json.JSONObject;

public abstract class BaseListActivity extends BaseActivity implements PagedDataSource {
    private P2RListView listView;
    protected abstract int getLayoutId();
    public abstract String getApiPath();
    public P2RListView getListView() {
        return listView;
    }
    public int getListViewId() {
        return R.id.p2rListView;
    }
    public RequestParams createParams() {
        return new RequestParams();
    }
    public boolean isPageLocked() {
        return false;
    }
    public boolean isListResponse(){
        return false;
    }
    public void onDataReady() {

    }
    /**
     * By default the page goes straight to the callback; an override must still call
     * callback.onResult, or this page's result is never delivered.
     */
    public void onListLoaded(int page, PageResultCallback callback, List<JSONObject> data) {
        callback.onResult(data);
    }
    public void onInitViews() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the content must be set before findViewById, onInitViews runs before the
        // list is looked up, and onDataReady runs last, once the list is wired.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onInitViews();
        listView = findViewById(getListViewId());
        listView.setDataSource(this, this);
        setListView(listView);
        onDataReady();
    }
    @Override
    public boolean requestPage(final int page, final PageResultCallback callback) {
        // Returning false tells the list that no request was started.
        if (isPageLocked()) {
            return false;
        }
        String api = getApiPath();
        // A fresh params object is built for each page, and the page number is added to whatever
        // createParams supplies.
        RequestParams requestParams = createParams();
        requestParams.put("page", page);
        if (isListResponse()) {
            requestListWithRetry(api, requestParams, (code, message, list) -> handleListResult(page, callback, code, message, list));
        } else {
            requestWithObjectCallback(api, requestParams, (code, message, result) -> handleObjectResult(page, callback, code, message, result));
        }
        return true;
    }
    private void handleObjectResult(int page, PageResultCallback callback, int code, String message, JSONObject result) {
        // A failed code only shows a toast with the message or a fixed fallback text. The data is
        // still passed on, so the callback is reached even on failure.
        if (code != succCode) {
            showToastMessage(message, "数据异常");
        }
        onListLoaded(page, callback, JsonUtil.getObjectList(result, "list"));
    }
    private void handleListResult(int page, PageResultCallback callback, int code, String message, List<JSONObject> list) {
        if (code != succCode) {
            showToastMessage(message, "数据异常");
        }
        onListLoaded(page, callback, list);
    }
    @Override
    public void onDataChanged() {

    }
}
