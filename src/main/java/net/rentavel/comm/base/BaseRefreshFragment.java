/*
 * Base fragment for a pull-to-refresh list. onViewCreated calls initViews, finds and attaches the
 * P2RListView, then calls onListViewCreated. loadData binds the list view, adds the page number to
 * the subclass's params and sends either a form request or a JSON request. Each response first
 * reaches the overridable onDataLoaded(int, JSONObject) hook and then the list's DataCallback.
 * finishLoading and setFootText do nothing until the view has been created.
 */
package net.rentavel.comm.base;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.pulltorefresh.DataCallback;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PullAdapterCallback;

import org.json.JSONObject;

import net.rentavel.comm.util.JsonUtil;

import net.rentavel.comm.http.RequestParams;

/**
 * Base for fragments with list view and pull to refresh
 */

public abstract class BaseRefreshFragment extends BaseFragment implements PullAdapterCallback {

    /**
     * Null until onViewCreated; finishLoading and setFootText check for this before use.
     */
    private P2RListView listView;

    public P2RListView getListView(){
        return  listView;
    }

    public int getListViewId() {
        return R.id.p2rListView;
    }

    public void initViews(View view) {
    }

    public void onListViewCreated(final P2RListView view) {
    }

    public RequestParams createRequestParams() {
        return new RequestParams();
    }

    @Override
    public void refresh(){}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the list lookup, so getListView still returns null there.
        initViews(view);
        listView = view.findViewById(getListViewId());
        listView.attach(getContext(), this);
        onListViewCreated(listView);
    }

    private void handleListResult(final DataCallback callback, int resultCode, String msg, List entities)
    {
        if (resultCode != successCode) {
            showMessage(msg, "数据异常");
        }
        // The form path has no JSON object, so the hook receives null for obj.
        onDataLoaded(resultCode, null);
        callback.onDataLoaded(entities);
    }

    private void handleJsonResult(final DataCallback callback, int resultCode, String msg, JSONObject obj)
    {
        if (resultCode != successCode) {
            showMessage(msg,"数据异常");
        }
        // The hook runs before the list is extracted and delivered, so subclasses can read other
        // fields of the response first.
        onDataLoaded(resultCode, obj);
        String jsonKey = getJsonListKey();
        // The key defaults to "list"; for example, an override returning "items" makes the list
        // read that array instead.
        List entities = JsonUtil.getObjectList(obj, jsonKey);
        callback.onDataLoaded(entities);
    }

    public void onDataLoaded(int resultCode, JSONObject obj)
    {
    }

    public void finishLoading()
    {
        // Called before onViewCreated, this is a no-op rather than a crash.
        if(listView == null) {
            return;
        }
        listView.reload();
    }

    public void setFootText(String text)
    {
        if(listView == null) {
            return;
        }
        listView.setFootText(text);
    }

    public abstract String getApiPath();

    public boolean isLoadingFromCache() {
        return  false;
    }

    public boolean usesPostRequest() {
        return  false;
    }

    public String getJsonListKey() {
        return "list";
    }


    @Override
    public boolean loadData(final int page, final DataCallback callback) {

        // Returning false reports that no request was sent and that this call will not invoke the
        // callback.
        if(isLoadingFromCache())
            return  false;

        // Called again on every page load, not just once at attach time.
        bindListView(listView);
        String mapi = getApiPath();
        RequestParams mparams = this.createRequestParams();
        mparams.putInt("page", page);
        if(usesPostRequest()) {
            postRequest(mapi, mparams, (resultCode, msg, entities) -> handleListResult(callback, resultCode, msg, entities));
        }
        else {
            postRequestWithJson(mapi, mparams, (resultCode, msg, obj) -> handleJsonResult(callback, resultCode, msg, obj));
        }

        // True means the callback will be invoked later from a response handler.
        return true;
    }
}
