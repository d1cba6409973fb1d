/*
 * Fragment base that forwards loading indicators, requests, dialogs, list helpers, status bar
 * styling and location checks to its host activity when that host is a BaseActivity. Otherwise
 * these calls do nothing, except click binding, which falls back to StringUtil. Because
 * getActivity() returns null once the fragment is detached, the instanceof checks also turn these
 * calls into no-ops after detachment. onCreateView copies the application's success code into a
 * static field that list subclasses compare response codes with, then inflates the layout the
 * subclass names.
 */
package net.rentavel.comm.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.rentavel.comm.dialog.ErrorDialog;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.StringUtil;
import app.http.ApiClient;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so it is shared by every fragment and rewritten by each onCreateView; it stays 0
     * until the first fragment creates its view.
     */
    public static int successCode;
    public static final int DEFAULT_RADIUS= BaseActivity.sizeFiveDp;
    private boolean firstCall = true;
    protected abstract int getLayoutId();
    public void bindClick(View view, View.OnClickListener onClickListener){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).bindClick(view, onClickListener);
        } else {
            StringUtil.setClick(view, onClickListener);
        }
    }
    /**
     * Returns true only on the first call for this fragment instance and false afterwards, for
     * example to run a first-load step once.
     */
    public boolean isFirstCall(){
        if(firstCall){
            firstCall = false;
            return true;
        }else{
            return false;
        }
    }
    public void bindClickWithInterval(View view, View.OnClickListener onClickListener, int seconds){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).bindClickWithInterval(view, onClickListener, seconds);
        } else {
            StringUtil.setClickWithInterval(view, onClickListener, seconds);
        }
    }
    /**
     * The number is dropped silently when the host is not a BaseActivity.
     */
    public void showCallDialog(String phone){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showCallDialog(phone);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        successCode = BaseApplication.getSuccCode(getContext());
        return inflater.inflate(getLayoutId(), container, false);
    }
    public void renderList(LinearLayout layout, int itemLayoutId, List<JSONObject> data, BaseActivity.ItemBinder itemBinder){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).fillListLayout(layout, itemLayoutId, data, itemBinder);
        }
    }
    /**
     * Returns false when there is no BaseActivity host, the same result as a missing permission.
     */
    public boolean checkLocationPermission(){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).checkLocationPermission();
        } else {
            return false;
        }
    }
    public String getToken(){
        return ApiClient.getToken(getContext());
    }
    public void hideLoading(){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }
    public void showLoading(){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }
    /**
     * The three request helpers map to different activity methods: list with retry, object with
     * retry, and plain object. With no BaseActivity host the request is never sent and the
     * callback never runs.
     */
    public void requestListWithRetry(String api, RequestParams requestParams, ApiClient.ListCallback responseCallback){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestListWithRetry(api, requestParams, responseCallback);
        }
    }
    public void requestObjectWithRetry(String api, RequestParams requestParams, ApiClient.JsonCallback responseCallback){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestWithRetry(api, requestParams, responseCallback);
        }
    }
    public void requestObject(String api, RequestParams requestParams, ApiClient.JsonCallback responseCallback){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestWithObjectCallback(api, requestParams, responseCallback);
        }
    }
    public void setupListView(P2RListView listView){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setListView(listView);
        }
    }
    public void setStatusBarDark() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarDark();
        }
    }
    public void setStatusBarLight() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarLight();
        }
    }
    /**
     * Delegates to the host's showRetryDialog, passing the listener through unchanged.
     */
    public void showErrorDialog(ErrorDialog.OnConfirmListener confirmListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showRetryDialog(confirmListener);
        }
    }
    public void showError(String error) {
        showErrorOrMessage(error, null);
    }
    /**
     * The error text wins over message. A non-empty error is toasted and message is ignored, one
     * fixed error text produces no toast at all, and message is toasted only when error is empty.
     */
    public void showErrorOrMessage(String error, String message) {
    if (!StringUtil.isEmpty(error)) {
        // This exact error text is swallowed without a toast, and message is not shown in its
        // place.
        if ("\u3000\u3000\u7f51\u7edc\u5f02\u5e38\u3000\u3000".equals(error)) {
            return;
        }
        DisplayUtil.showToast(getContext(), error);
    } else if (!StringUtil.isEmpty(message)) {
        DisplayUtil.showToast(getContext(), message);
    }
    }
    public void checkLocationEnabled(int requestCode){
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).checkLocationEnabled(requestCode);
        }
    }
}
