/*
 * Base activity for a pull-to-refresh list screen. onCreate inflates the subclass layout, calls
 * initViews, finds the P2RListView and attaches this activity as its adapter callback, then calls
 * setListView and onListReady. When the list asks for a page through loadData, the activity adds a
 * "page" parameter to the subclass's params. It sends them either as a form request or as an
 * object request. Either way the result goes through handleList to the list's DataCallback.
 */
package net.rentavel.comm.base;

import android.os.Bundle;

import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.pulltorefresh.DataCallback;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PullAdapterCallback;

import org.json.JSONObject;

import net.rentavel.comm.util.JsonUtil;

import net.rentavel.comm.http.RequestParams;

/**
 * Base for activities with list view and pull to refresh
 */

public abstract class BaseRefreshActivity extends BaseActivity implements PullAdapterCallback {

    /**
     * Assigned in onCreate after initViews, so it is still null inside initViews.
     */
    private P2RListView listView;
    /**
     * Must name a layout that contains a view with the id from getListViewId, or attach will be
     * called on null.
     */
    protected abstract int getLayoutId();


    public P2RListView getListView(){
        return  listView;
    }

    public int getListViewId() {
        return R.id.p2rListView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        listView = findViewById(getListViewId());
        listView.attach(this, this);
        setListView(listView);

        // Runs last, once the list view is attached and handed to setListView.
        onListReady();
    }

    /*
     * Create parameters for request.
     */
    public RequestParams createRequestParams() {
        return new RequestParams();
    }

    public void onListReady(){}

    public void initViews() {
    }

    @Override
    public void refresh(){}

    private void handleListResult(final int page, final DataCallback callback, int resultCode, String msg, List entities)
    {
        // A failure code only shows a message; the entities are still passed on, so the list
        // always gets a callback.
        if (resultCode != successCode) {
            showToastMessage(msg, "数据异常");
        }

        handleList(page, callback, entities);
    }

    private void handleJsonResult(final int page, final DataCallback callback, int resultCode, String msg, JSONObject obj)
    {
        if (resultCode != successCode) {
            showToastMessage(msg,"数据异常");
        }
        // Reads the fixed "list" array from the response; unlike the fragment base, this key
        // cannot be overridden.
        List entities = JsonUtil.getObjectList(obj,"list");
        handleList(page, callback, entities);
    }

    /**
     * Subclasses can override this to filter or change entities before the list receives them.
     */
    public void handleList(final int page, final DataCallback callback, List entities)
    {
        callback.onDataLoaded(entities);
    }

    public abstract String getApiPath();

    public boolean isPageFromCache() {
        return false;
    }
    public boolean usesPostRequest() {
        return false;
    }

    @Override
    public boolean loadData(final int page, final DataCallback callback) {

        // Returning false tells the list that no request was made and that no callback will follow
        // from here.
        if(isPageFromCache())
            return  false;

        String mapi = getApiPath();
        RequestParams mparams = this.createRequestParams();
        mparams.putInt("page", page);
        if(usesPostRequest()) {
            // Takes the form path, where the callback already delivers a parsed entity list.
            requestWithFormCallback(mapi, mparams, (resultCode, msg, entities) -> handleListResult(page, callback, resultCode, msg, entities));
        }
        else {
            requestObjectWithCallback(mapi, mparams, (resultCode, msg, obj) -> handleJsonResult(page, callback, resultCode, msg, obj));
        }

        // True means a request is now pending and its handler will call the callback.
        return true;
    }
}
