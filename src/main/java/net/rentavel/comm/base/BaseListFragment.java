/*
 * Fragment counterpart of the paged list base. After the subclass binds its views, it finds the
 * list view, makes itself the list's page source, and on each page request fetches from the
 * subclass API with a page number. Object responses are reduced to the array under getListKey
 * before they reach the list, while onResultLoaded receives the response code and the whole
 * object, so subclasses can read fields outside the list.
 */
package net.rentavel.comm.base;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageResultCallback;
import net.rentavel.comm.pulltorefresh.PagedDataSource;

import org.json.JSONObject;

public abstract class BaseListFragment extends BaseFragment implements PagedDataSource {
    private P2RListView listView;
    public abstract void initViews(View view);
    public abstract String getApiPath();
    public abstract RequestParams createParams();
    public P2RListView getListView() {
        return listView;
    }
    public int getListViewId() {
        return R.id.p2rListView;
    }
    public String getListKey() {
        return "list";
    }
    public boolean isPageLocked() {
        return false;
    }
    public boolean isListResponse(){
        return false;
    }
    public void onResultLoaded(int code, JSONObject result) {

    }
    public void onListViewReady(P2RListView listView) {

    }
    /**
     * Both list helpers are no-ops until onViewCreated has found the list view.
     */
    public void finishRefresh(){
        if(null == listView){
            return;
        }
        listView.refresh();
    }
    public void setFootMessage(String footMessage){
        if(null == listView){
            return;
        }
        listView.setFootText(footMessage);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass binds its views before the list is looked up and wired; onListViewReady
        // comes last.
        initViews(view);
        listView = view.findViewById(getListViewId());
        listView.setDataSource(getContext(), this);
        onListViewReady(listView);
    }
    @Override
    public boolean requestPage(final int page, final PageResultCallback callback) {
        if (isPageLocked()) {
            return false;
        }
        // Re-registers the list with the host activity before each request; without a BaseActivity
        // host this does nothing.
        setupListView(listView);
        String api = getApiPath();
        RequestParams requestParams = createParams();
        requestParams.put("page", page);
        if(isListResponse()){
            requestListWithRetry(api, requestParams, (code, message, list) -> handleListResult(callback, code, message, list));
        }else{
            requestObject(api, requestParams, (code, message, result) -> handleObjectResult(callback, code, message, result));
        }
        return true;
    }
    private void handleObjectResult(PageResultCallback callback, int code, String message, JSONObject result) {
        // Compared with the static successCode copied in BaseFragment.onCreateView; the list is
        // still delivered when the code fails.
        if (code != successCode) {
            showErrorOrMessage(message, "数据异常");
        }
        onResultLoaded(code, result);
        callback.onResult(JsonUtil.getObjectList(result, getListKey()));
    }

    private void handleListResult(PageResultCallback callback, int code, String message, List<JSONObject> list) {
        if (code != successCode) {
            showErrorOrMessage(message, "数据异常");
        }
        // List responses carry no object, so the hook receives null here.
        onResultLoaded(code, null);
        callback.onResult(list);
    }
    @Override
    public void onDataChanged() {

    }
}
