/*
 * Base activity that puts each screen's layout into a shared root container and draws dialogs,
 * slide-in overlays, a delayed loading view and retry prompts above it. onCreate must run before
 * any setContentView call, because the override inflates into the rootLayout that onCreate finds.
 * A back press tries interceptBackPressed first, then dismissTopOverlay, then shouldConsumeBack,
 * and only then the default. The network helpers forward to ApiClient, and the retry variants wrap
 * the caller's callback so that a -404 code opens the retry dialog, which sends the same request
 * again. The static succCode, refreshed in each onCreate, decides whether uploads and version
 * checks succeeded.
 */
package net.rentavel.comm.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.dialog.CustomDialog;
import net.rentavel.comm.dialog.EmptyDialogLayout;
import net.rentavel.comm.dialog.EmptyPopupLayout;
import net.rentavel.comm.dialog.ErrorDialog;
import net.rentavel.comm.dialog.MessageDialog;
import net.rentavel.comm.dialog.PrivacyDialog;
import net.rentavel.comm.bar.StatusBarUtil;
import net.HttpUtils;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.MapNavigator;
import net.rentavel.comm.util.PickerUtil;
import net.rentavel.comm.util.StringUtil;
import app.http.ApiClient;
import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.permission.PermissionUtil;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.comm.pulltorefresh.P2RListView;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements P2RListView.LoadCallback {
    /* 框架核心基类：统一弹窗、列表刷新、权限检查、网络调用与通用 UI 能力 */
    public static int succCode;
    /**
     * Five dp converted to pixels once, when the class is first loaded.
     */
    public static final int sizeFiveDp = DisplayUtil.dp2px(5.0F);

    /**
     * Created during construction with no looper argument, so its posts run on the thread that
     * built the activity. The delayed loading display and the delayed hiding of overlay containers
     * go through it.
     */
    protected final Handler handler = new Handler();

    private P2RListView listView;
    private RelativeLayout rootLayout;
    private MessageDialog confirmDialog;
    private CustomDialog customDialog;
    private PrivacyDialog privacyDialog;
    private EmptyPopupLayout bottomSheet;
    private EmptyDialogLayout pendingPopup;
    private ErrorDialog retryDialog;
    private View loadingView;

    /**
     * Keyed by the content layout resource id. Each entry is the full-screen container holding the
     * mask and the inflated content. overlayViews uses the same key for the content view that
     * slides in and out. showOverlayView always appends to both maps together.
     */
    private final SparseArray<RelativeLayout> overlayLayouts = new SparseArray<>();
    private final SparseArray<View> overlayViews = new SparseArray<>();
    /**
     * Set by bindPopupViews only when the map popup is first built. Because the overlay is cached,
     * later calls reuse these same views.
     */
    private View baiduButton;
    private View gaodeButton;
    private View tencentButton;
    private OnResumeListener resumeListener;
    /**
     * Changed only while a resume listener is registered. The first onResume after registration is
     * swallowed, and later ones reach the listener.
     */
    private boolean skipNextResume = true;
    /**
     * inProgress is what isBusy reports, and markLoading can set it without showing anything.
     * loadingVisible only records whether showLoading has scheduled the view, and
     * showLoadingDelayed checks it.
     */
    private boolean inProgress = false;
    private boolean loadingVisible = false;
    private boolean maskTabOnRetry = false;
    /**
     * A Boolean with three states: null means location services have not been checked yet.
     * checkLocationEnabled resets it to null after sending the user to settings.
     * checkLocationPermission always refreshes it.
     */
    private Boolean locationEnabled;

    /**
     * Built lazily once, from the currentVersion passed to the first checkVersion call. Later
     * calls reuse it, so a different currentVersion passed afterwards is ignored.
     */
    private com.allenliu.versionchecklib.v2.callback.RequestVersionListener updateChecker = null;

    public static interface ActionCallback {
        void run();
    }

    public interface ViewCallback {
        /**
         * Called once, with the content view, when an overlay for a layout is first inflated. It
         * is not called on later shows.
         */
        void onView(View contentView);
    }

    public interface ItemBinder {
        /**
         * Used by fillListLayout to fill each inflated row from one JSON item.
         */
        void bind(View view, JSONObject data);
    }

    public interface OnResumeListener {
        void onResumed();
    }

    /* 框架级初始化入口：加载基础布局容器并读取成功码 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass setContentView is called because this class overrides setContentView to
        // inflate into rootLayout, which is still null at this point.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_comm);

        // Subclasses must call super.onCreate before their own setContentView, or the inflate
        // target is null.
        rootLayout = findViewById(R.id.base_achor);
        succCode = BaseApplication.getSuccCode(this);
    }

    /* 重写 setContentView：注入基类锚点容器并应用状态栏策略 */
    @Override
    public void setContentView(int layoutResID) {
        // attachToRoot is true, so the screen layout becomes a child of rootLayout. Overlays and
        // dialogs added later come after it in child order and draw above it.
        getLayoutInflater().inflate(layoutResID, rootLayout, true);
        // The status bar policy is applied again on every setContentView call.
        setupStatusBar();
    }

    /* 统一状态栏策略：沉浸式并使用深色字体，失败时使用半透明底色 */
    private void setupStatusBar() {
        if (!StatusBarUtil.isSupported()) {
            return;
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // setDarkTheme returns whether dark icons could be applied. The fallback color is used
        // only when it returns false.
        if (!StatusBarUtil.setDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /* 控制页面状态栏深色字体 */
    public void setStatusBarDark() {
        if (!StatusBarUtil.isSupported()) {
            return;
        }
        StatusBarUtil.setDarkTheme(this, true);
    }

    /* 控制页面状态栏浅色字体 */
    public void setStatusBarLight() {
        if (!StatusBarUtil.isSupported()) {
            return;
        }
        StatusBarUtil.setDarkTheme(this, false);
    }

    /* 订阅 onResume 事件回调 */
    public void setResumeListener(OnResumeListener listener) {
        resumeListener = listener;
    }

    /* Activity 恢复前台时触发业务侧恢复逻辑，首次恢复不触发 */
    @Override
    protected void onResume() {
        // Example: a listener set in onCreate skips the first onResume, then fires when the user
        // returns from another activity. With no listener set, the flag stays true.
        if (resumeListener != null) {
            if (skipNextResume) {
                skipNextResume = false;
            } else {
                resumeListener.onResumed();
            }
        }
        super.onResume();
    }

    /* 子类可覆写：返回 true 时重试弹层创建后启用遮罩模式 */
    public boolean maskMenuOnRetry() {
        return false;
    }

    /* 查询当前是否处于加载中，用于防止重复触发耗时操作 */
    public boolean isBusy() {
        // Reflects inProgress only, so it is true after markLoading even when no loading view has
        // been shown.
        return inProgress;
    }

    /* 设置当前页面主列表视图 */
    public void setListView(P2RListView view) {
        listView = view;
    }

    /* onBackPressed 统一入口：优先处理覆盖层，再回退页面 */
    @Override
    public final void onBackPressed() {
        // The method is final, so subclasses change back behaviour only through the three hooks,
        // checked in this order.
        if (interceptBackPressed()) {
            return;
        }
        if (dismissTopOverlay()) {
            return;
        }
        if (shouldConsumeBack()) {
            return;
        }
        super.onBackPressed();
    }

    /* 子类可覆写此方法拦截返回事件 */
    public boolean interceptBackPressed() {
        return false;
    }

    /* 子类可覆写此方法消费返回事件但不执行默认回退 */
    public boolean shouldConsumeBack() {
        return false;
    }

    /* 执行对话框/弹层回退，返回是否有层级被消费 */
    private boolean dismissTopOverlay() {
        // The order sets back-key priority: the loading view first, then sheet overlays, then the
        // confirm dialog, then the custom dialog. Closing the loading view goes through
        // onLoadFinished, so isBusy becomes false as well.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            hideLoading();
            return true;
        }
        if (dismissOverlay()) {
            return true;
        }
        // Each dialog is hidden only when it is visible, so a back press hides at most one layer.
        if (confirmDialog != null && confirmDialog.getVisibility() == View.VISIBLE) {
            confirmDialog.hide();
            return true;
        }
        if (customDialog != null && customDialog.getVisibility() == View.VISIBLE) {
            customDialog.hide();
            return true;
        }
        // 这两个弹层在本类中从未创建，始终为 null
        if (pendingPopup != null) {
            throw null;
        }
        if (bottomSheet != null) {
            throw null;
        }
        return false;
    }

    /* 关闭所有全局弹层 */
    public void dismissAllDialogs() {
        if (pendingPopup != null) {
            throw null;
        }
        // Hides the confirm, custom and retry dialogs. The privacy dialog, overlays and the
        // loading view are left as they are.
        if (confirmDialog != null) {
            confirmDialog.hide();
        }
        if (customDialog != null) {
            customDialog.hide();
        }
        if (retryDialog != null) {
            retryDialog.hide();
        }
        if (bottomSheet != null) {
            throw null;
        }
    }

    public void stopRefresh() {
        // Does nothing until a list has been registered through setListView.
        if (listView != null) {
            listView.hideEmptyViews();
        }
    }

    /* 显示 loading 弹层，300ms 后才可见 */
    @Override
    public void showLoading() {
        // Implements P2RListView.LoadCallback. The busy flag is set even when loading is already
        // pending.
        markLoading();
        // A second call while loading is pending returns here, so only one delayed show is posted.
        if (loadingVisible) {
            return;
        }
        try {
            if (loadingView == null) {
                // The loading layout is inflated into rootLayout only once. Clicking it later runs
                // hideLoading through onLoadingClick.
                getLayoutInflater().inflate(R.layout.dialog_loading, rootLayout, true);
                loadingView = findViewById(R.id.dialog_loading);

                bindClick(loadingView, this::onLoadingClick);
            }
            // The 300 ms delay lets short operations finish without a flash. Example: hideLoading
            // at 200 ms sets loadingVisible to false, so the delayed call returns without showing
            // anything.
            handler.postDelayed(this::showLoadingDelayed, 300);
        } catch (Exception e) {

        }
        loadingVisible = true;
    }

    public void markLoading() {
        inProgress = true;
    }

    public void clearLoadingFlag() {
        inProgress = false;
    }

    /* loading 延迟显示：仍处于加载中时才显示 */
    private void showLoadingDelayed() {
        try {
            // Keeps the view hidden when hideLoading ran between the post and this call.
            if (!loadingVisible) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /* loading 点击回调 */
    private void onLoadingClick(View view) {
        hideLoading();
    }

    /* loading 关闭统一收口：隐藏 loading 并重置加载标记 */
    @Override
    public void hideLoading() {
        // Clears the busy flag and the pending state. Calling this without a prior showLoading
        // does no harm.
        clearLoadingFlag();
        try {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        loadingVisible = false;
    }

    public PickPhotoGridView.Uploader createPhotoUploadListener(String event) {
        // Each upload writes its progress and result into the same JSONObject the grid passed in,
        // under the given event name.
        return (data, callback) -> requestUpload(event, data, callback);
    }

    public PickPhotoGridView.DeleteListener createDeleteListener(String event) {
        // Sends the delete without a callback, so the result is not reported back.
        return (fileId) -> requestDeleteFile(event, fileId);
    }

    /**
     * The upload JSON is changed in place and acts as shared state. "path" is the input, "length"
     * comes from onLength, "precent" (spelled as the grid reads it) holds the progress text, and
     * "url" and "id" are filled on success. Each change is followed by callback.onDone so the grid
     * can read it again.
     */
    private void requestUpload(String event, JSONObject upload, PickPhotoGridView.UploadCallback callback) {

        List<String> filePaths = new ArrayList<>();
        filePaths.add(JsonUtil.getString(upload, "path"));

        // Reset to 0% before sending, so a retried item starts from zero and does not keep its
        // failure text.
        JsonUtil.put(upload, "precent", "0%");

        RequestParams params = new RequestParams();
        params.putFiles("file", filePaths);
        params.put("event", event);

        ApiClient.JsonCallback onResult = (code, message, jRes) -> onUploadResult(upload, callback, code, message, jRes);

        HttpUtils.ProgressListener onProgress = new HttpUtils.ProgressListener() {
            @Override
            public void onProgress(long length, long writtenSize) {
                // The total comes from the JSON value that onLength stored, not from the length
                // argument. If onLength has not run yet, the total is 0 and the progress stays 0%.
                long totalLength = JsonUtil.getLong(upload, "length");

                int percent = 0;
                if (totalLength > 0) {
                    // Multiplied before dividing, in long arithmetic. Example: 500000 of 2000000
                    // bytes gives 50000000 / 2000000 = 25, so "25%". Dividing first would give 0.
                    percent = (int) (writtenSize * 100 / totalLength);
                }
                JsonUtil.put(upload, "precent", percent + "%");
                // url is kept null while bytes are still being sent; onUploadResult fills it in.
                JsonUtil.put(upload, "url", null);
                if (callback != null) {
                    // Posted to the UI thread so the grid can touch its views whichever thread
                    // reports progress.
                    runOnUiThread(callback::onDone);
                }
            }

            @Override
            public void onLength(long length) {
                JsonUtil.putLong(upload, "length", length);
            }
        };
        requestWithProgress("common/upload", params, onResult, onProgress);
    }

    private void requestDeleteFile(String event, long id) {

        RequestParams params = new RequestParams();
        params.putLong("id", id);
        params.put("event", event);

        requestSimple("common/delfile", params);
    }

    private void onUploadResult(JSONObject uploadData, PickPhotoGridView.UploadCallback callback, int code, String message, JSONObject jRes) {

        int id = 0;
        String url = null;

        // A result counts only when the code equals succCode and a body is present. Otherwise id
        // stays 0 and url stays null.
        if (code == succCode && jRes != null) {

            id = JsonUtil.getInt(jRes, "id");

            url = JsonUtil.getString(jRes, "url");
        }

        // It fails only when there is neither a positive id nor a url. Example: the success code
        // with id 0 and url "a.jpg" is still stored as a success with id 0. A -404 code with no
        // body gets the failure text, which asks the user to tap to reload.
        if (id <= 0 && StringUtil.isEmpty(url)) {
            JsonUtil.put(uploadData, "precent", "上传失败\n点击重载");
            JsonUtil.put(uploadData, "url", null);
        } else {
            JsonUtil.putLong(uploadData, "id", id);

            JsonUtil.put(uploadData, "url", url);

            // A null "precent" marks the item as finished.
            JsonUtil.put(uploadData, "precent", null);
        }

        if (callback != null) {
            runOnUiThread(() -> callback.onDone());
        }
    }

    /* 网络能力入口：普通请求与带文件进度请求 */
    public void requestWithObjectCallback(String url, RequestParams params, ApiClient.JsonCallback callback) {
        // Every plain request is a form POST through ApiClient. Only requestWithProgress uses the
        // file upload path.
        ApiClient.postForm(this, url, params, callback);
    }

    public void requestWithProgress(String url, RequestParams params, ApiClient.JsonCallback callback, HttpUtils.ProgressListener progressListener) {
        ApiClient.uploadFiles(this, url, params, callback, progressListener);
    }

    public void requestSimple(String url, RequestParams params) {
        // A null callback means the response is not handled here.
        ApiClient.postForm(this, url, params, null);
    }

    public void requestWithHandler(String url, RequestParams params, ApiClient.ErrorCallback handler) {
        ApiClient.postForm(this, url, params, handler);
    }

    public void requestList(String url, RequestParams params, ApiClient.ListCallback callback) {
        ApiClient.postForm(this, url, params, callback);
    }

    public String getToken() {
        return ApiClient.getToken(this);
    }

    public void requestWithRetry(String url, RequestParams params, ApiClient.JsonCallback callback) {
        sendRequestWithCallback(url, params, callback);
    }

    private void sendRequestWithCallback(String url, RequestParams params, ApiClient.JsonCallback callback) {
        // The url, params and original callback are captured so that a retry can send the
        // identical request again.
        ApiClient.JsonCallback wrappedCallback = (code, message, jRes) -> handleObjectResult(callback, url, params, code, message, jRes);
        ApiClient.postForm(this, url, params, wrappedCallback);
    }

    public void requestListWithRetry(String url, RequestParams params, ApiClient.ListCallback callback) {
        ApiClient.ListCallback wrappedCallback = (code, message, list) -> handleListResult(callback, url, params, code, message, list);
        ApiClient.postForm(this, url, params, wrappedCallback);
    }

    /* -404 时弹出重试弹层，确认后重新请求 */
    private void handleObjectResult(ApiClient.JsonCallback callback, String url, RequestParams params, int code, String message, JSONObject jRes) {
        // The caller's callback always runs first, even for -404. The retry dialog appears
        // afterwards, and confirming it goes through sendRequestWithCallback again, so another
        // -404 prompts again.
        callback.onJsonResult(code, message, jRes);
        if (code == -404) {
            showRetryDialog(() -> sendRequestWithCallback(url, params, callback));
        }
    }

    private void handleListResult(ApiClient.ListCallback callback, String url, RequestParams params, int code, String message, List<JSONObject> list) {
        callback.onListResult(code, message, list);
        if (code == -404) {
            // List requests retry the same way through requestListWithRetry.
            showRetryDialog(() -> retryRequest(url, params, callback));
        }
    }

    private void retryRequest(String url, RequestParams params, ApiClient.ListCallback callback) {
        // Goes back through the public wrapper, so the retried list request is wrapped again and
        // can prompt again.
        requestListWithRetry(url, params, callback);
    }

    /* 向下滑出并隐藏 */
    private void hideViewDown(View v) {
        // The animation and the visibility change are in separate try blocks, so a failure to
        // animate still leaves the view GONE.
        try {
            // Y moves from 0 to 1.0 of the view's own height, so the view slides down over 300 ms.
            Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            outAnimation.setDuration(300);
            v.startAnimation(outAnimation);
        } catch (Exception e) {

        }
        try {
            v.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /* 向右滑出并隐藏 */
    public void hideViewRight(View v) {
        try {
            // X moves from 0 to 1.0 of the view's own width, so the view slides out to the right.
            Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            outAnimation.setDuration(300);
            v.startAnimation(outAnimation);
        } catch (Exception e) {

        }
        try {
            v.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /* 关闭第一个可见的覆盖层，返回是否有覆盖层被关闭 */
    public boolean dismissOverlay() {
        // SparseArray iterates in ascending key order, so "first" means the lowest layout id and
        // not the most recently shown. showOverlayView hides the others before showing one, so
        // normally at most one is visible.
        for (int i = 0; i < overlayLayouts.size(); i++) {
            int key = overlayLayouts.keyAt(i);
            RelativeLayout layout = overlayLayouts.get(key);
            if (layout == null || layout.getVisibility() != View.VISIBLE) {
                continue;
            }
            View contentView = overlayViews.get(key);
            // A container with no content view is hidden at once and not counted, and the loop
            // goes on.
            if (contentView == null) {
                layout.setVisibility(View.GONE);
                continue;
            }
            hideViewDown(contentView);
            // The container with its mask stays visible for the 300 ms slide-out, then goes GONE.
            // Returning true lets the back press stop here.
            handler.postDelayed(() -> layout.setVisibility(View.GONE), 300);
            return true;
        }
        return false;
    }

    /* 从底部滑入并显示 */
    private void showViewFromBottom(View v) {
        try {
            // Y moves from 1.0 of the view's height back to 0, so the view slides up from the
            // bottom.
            Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inAnimation.setDuration(300);
            v.startAnimation(inAnimation);
        } catch (Exception e) {

        }
        try {
            v.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /* 从右侧滑入并显示 */
    public void showViewRight(View v) {
        try {
            // X moves from 1.0 of the view's width back to 0, so the view slides in from the
            // right.
            Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            inAnimation.setDuration(300);
            v.startAnimation(inAnimation);
        } catch (Exception e) {

        }
        try {
            v.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /* showOverlay：showOverlayWithId(...,-1) 的快捷入口 */
    public void showOverlay(int contentLayoutId, int contentContainerId, ViewCallback callback) {
        showOverlayWithId(contentLayoutId, contentContainerId, callback, -1);
    }

    /* 点击遮罩时关闭覆盖层 */
    public void showOverlayWithId(int contentLayoutId, int contentContainerId, ViewCallback callback, int rootIndex) {
        // Clicking the mask dismisses the first visible overlay through onOverlayClick.
        showOverlayView(contentLayoutId, contentContainerId, callback, rootIndex, this::onOverlayClick);
    }

    /* 遮罩点击回调 */
    private void onOverlayClick(View v) {
        dismissOverlay();
    }

    /* 同一布局的覆盖层只创建一份并复用；rootIndex=-1 表示追加到根布局末尾，否则按下标插入 */
    public void showOverlayView(int contentLayoutId, int contentContainerId, ViewCallback callback, int rootIndex, View.OnClickListener maskClickListener) {
        // Hides every visible overlay container at once, with no animation, including the one
        // about to be shown again. The requested one is then made visible at the end.
        for (int i = 0; i < overlayLayouts.size(); i++) {
            int index = overlayLayouts.keyAt(i);
            RelativeLayout layout = overlayLayouts.get(index);
            if (layout != null && layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
        }

        DisplayUtil.hideKeyboard(this);
        RelativeLayout overlayLayout = overlayLayouts.get(contentLayoutId);
        View view = overlayViews.get(contentLayoutId);
        // The overlay is built once per contentLayoutId, and only then does the callback run. Work
        // needed on every show, such as showMapNavigation rebinding clicks, must happen after this
        // method returns.
        if (overlayLayout == null || view == null) {
            overlayLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(params);

            View mask = new View(this);
            ViewGroup.LayoutParams maskParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mask.setLayoutParams(maskParam);
            mask.setBackgroundColor(getResources().getColor(R.color.mask));
            bindClick(mask, maskClickListener);
            // The mask is added first, so the content inflated next draws above it.
            overlayLayout.addView(mask);

            getLayoutInflater().inflate(contentLayoutId, overlayLayout, true);
            view = overlayLayout.findViewById(contentContainerId);
            // The content starts GONE so that showViewFromBottom can slide it in.
            view.setVisibility(View.GONE);
            bindClick(view, null);

            if (callback != null) {
                callback.onView(view);
            }
            overlayViews.append(contentLayoutId, view);
            overlayLayouts.append(contentLayoutId, overlayLayout);

            // -1 appends the overlay above all current children. Another index places it lower in
            // rootLayout's drawing order.
            if (rootIndex == -1) {
                rootLayout.addView(overlayLayout);
            } else {
                rootLayout.addView(overlayLayout, rootIndex);
            }
        }
        showViewFromBottom(view);
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /* Toast：提供默认内容和自定义兜底内容两种入口 */
    public void showToast(String content) {
        showToastMessage(content, null);
    }

    /* showToastMessage：优先 content，兜底 alternateContent；网络异常文案不提示 */
    public void showToastMessage(String content, String alternateContent) {
        // Non-empty content always wins over the alternate text. Example: (null, "x") shows "x",
        // and ("", null) shows nothing.
        if (!StringUtil.isEmpty(content)) {
            // Only this exact padded network-error text is dropped silently.
            if ("\u3000\u3000网络异常\u3000\u3000".equals(content)) {
                return;
            }
            DisplayUtil.showToast(this, content);
            return;
        }
        if (!StringUtil.isEmpty(alternateContent)) {
            DisplayUtil.showToast(this, alternateContent);
        }
    }

    /* 网络异常文案去除首尾空白后提示，其余同 showToastMessage */
    public void showErrorToast(String errorMessage, String fallbackMessage) {
        // Shows the same padded text that showToastMessage suppresses, with its ideographic spaces
        // (U+3000) removed.
        if ("\u3000\u3000网络异常\u3000\u3000".equals(errorMessage)) {
            DisplayUtil.showToast(this, errorMessage.replace("\u3000", ""));
            return;
        }
        showToastMessage(errorMessage, fallbackMessage);
    }

    /* 确认弹窗：确定/取消各自回调 */
    public void showConfirmDialog(String title, String desc, String okText, ActionCallback okCallback, String cancelText, ActionCallback cancelCallback, boolean canceledOnTouchOutside) {
        // One MessageDialog is created on first use, added to rootLayout and reused. A later call
        // replaces its texts and callbacks.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(this);
            rootLayout.addView(confirmDialog);
        }
        // ok is true for the confirm choice. Each side runs its callback only when one was given.
        confirmDialog.showWithChoice(title, desc, okText, cancelText, canceledOnTouchOutside, (dlg, ok) -> {
            if (ok) {
                if (okCallback != null) {
                    okCallback.run();
                }
            } else if (cancelCallback != null) {
                cancelCallback.run();
            }
            return false;
        });
    }

    /* 不带描述的确认弹窗 */
    public void showConfirmDialogSimple(String content, String okText, ActionCallback okCallback, String cancelText, ActionCallback cancelCallback, boolean canceledOnTouchOutside) {
        showConfirmDialog(content, null, okText, okCallback, cancelText, cancelCallback, canceledOnTouchOutside);
    }

    /* 拨打电话确认 */
    @SuppressLint("MissingPermission")
    public void showCallDialog(String value) {
        // The lint check is suppressed because ACTION_CALL needs the CALL_PHONE permission.
        // dialPhone falls back to the dialer when the direct call throws.
        showConfirmDialogSimple(value, "拨打", () -> dialPhone(value), "取消", null, true);
    }

    /* 优先直接拨打，失败时打开拨号界面 */
    private void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /* 询问是否保留此次编辑，两种选择都会退出页面 */
    public void showKeepEditDialog(ActionCallback callback) {
        // Both choices leave the page. "保留" runs the callback first.
        showConfirmDialogSimple("是否保留此次编辑", "保留",
                () -> runActionAndBack(callback), "不保留", this::superBack, true);
    }

    /* runActionAndBack：用于弹窗动作后退出页面 */
    private void runActionAndBack(ActionCallback callback) {
        callback.run();
        // Calls AppCompatActivity's handler directly, so the back hooks and overlay dismissal in
        // this class's onBackPressed are skipped.
        super.onBackPressed();
    }

    /* 直接执行默认回退 */
    private void superBack() {
        super.onBackPressed();
    }

    /* 退出登录确认 */
    public void confirmLogout() {
        showConfirmDialogSimple("确定要退出登录吗", "确定", this::logout, "取消", null, true);
    }

    private void logout() {
        // The dialog's ok choice calls this through confirmLogout.
        ApiClient.logout(this);
    }

    /* 网络异常重试弹层 */
    public void showRetryDialog(ErrorDialog.OnConfirmListener onConfirm) {
        // maskMenuOnRetry is read only when the dialog is first created. Later overrides of its
        // value have no effect on an existing dialog.
        if (retryDialog == null) {
            retryDialog = new ErrorDialog(this);

            if (maskMenuOnRetry()) {
                retryDialog.showMenuMask();
            }
            // Added to rootLayout on creation, so it draws above the content and the overlays
            // added before it.
            rootLayout.addView(retryDialog);
        }

        // maskTabOnRetry is never changed in this class, so the retry dialog is shown with false.
        retryDialog.setTabMaskVisible(maskTabOnRetry);
        retryDialog.showWithAction(onConfirm);
    }

    public void showCustomDialog(String title, View contentView, CustomDialog.OnCustomActionListener onCustomActionListener) {
        // Created once on first use, then reused with a new title, content view and listener each
        // time.
        if (customDialog == null) {
            customDialog = new CustomDialog(this);
            rootLayout.addView(customDialog);
        }
        customDialog.showCustom(title, contentView, onCustomActionListener);
    }

    public void showPrivacyDialog(String appName, PrivacyDialog.OnPrivacyChoiceListener onPrivacyChoiceListener) {
        // Same lazy single instance. Neither back presses nor dismissAllDialogs hide this dialog.
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialog(this);
            rootLayout.addView(privacyDialog);
        }
        privacyDialog.showPrivacy(appName, onPrivacyChoiceListener);
    }

    /* 定位服务未开启时跳转定位设置，否则跳转应用详情页；requestCode 为 0 时不等待结果 */
    public void checkLocationEnabled(int requestCode) {
        // A cached true is reused and not checked again until checkLocationPermission refreshes
        // it.
        if (locationEnabled == null) {
            locationEnabled = DisplayUtil.isLocationEnabled(this);
        }
        if (!locationEnabled) {
            // A nonzero requestCode opens location settings for a result. Example: services off
            // and code 5 opens settings with code 5, and the cache resets so the next call checks
            // again.
            if (requestCode != 0) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, requestCode);
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            locationEnabled = null;
            return;
        }
        // With services on, the app's own details page opens instead.
        if (requestCode != 0) {
            openAppSettingsForResult(requestCode);
        } else {
            openAppSettings();
        }
    }

    /* 弹出已安装地图的导航选择，没有可用地图时返回 false */
    public boolean showMapNavigation(double lat, double lng, String value) {
        // When none of the three apps is installed, no overlay is shown and the method returns
        // false.
        boolean hasGaode = MapNavigator.isGaodeInstalled(this);
        boolean hasBaidu = MapNavigator.isBaiduInstalled(this);
        boolean hasTencent = MapNavigator.isTencentInstalled(this);
        if (hasGaode || hasBaidu || hasTencent) {
            // bindPopupViews runs only when the popup is first built. The button fields it sets
            // are reused on later calls.
            showOverlay(R.layout.popup_map, R.id.popup_map, view -> bindPopupViews(view));
            if (hasBaidu) {
                // Clicks are rebound on every call, so the latest lat, lng and value are used.
                bindClick(baiduButton, baidu -> openBaiduMap(lat, lng, value, baidu));
                baiduButton.setVisibility(View.VISIBLE);
            } else {
                baiduButton.setVisibility(View.GONE);
            }
            if (hasGaode) {
                bindClick(gaodeButton, gaode -> openGaodeMap(lat, lng, value, gaode));
                gaodeButton.setVisibility(View.VISIBLE);
            } else {
                gaodeButton.setVisibility(View.GONE);
            }
            if (hasTencent) {
                bindClick(tencentButton, tencent -> openTencentMap(lat, lng, value, tencent));
                tencentButton.setVisibility(View.VISIBLE);
            } else {
                tencentButton.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /* 绑定地图选择弹层中的按钮 */
    private void bindPopupViews(View view) {
        baiduButton = view.findViewById(R.id.ll_baidu);
        gaodeButton = view.findViewById(R.id.ll_gaode);
        tencentButton = view.findViewById(R.id.ll_tencent);

        bindClick(view.findViewById(R.id.ll_close), v -> closeOverlayClick(v));
    }

    /* closeOverlayClick：关闭覆盖层的取消事件 */
    private void closeOverlayClick(View v) {
        dismissOverlay();
    }

    private void openBaiduMap(double lat, double lng, String name, View view) {
        // Only the destination is passed. The start values are zero and null.
        MapNavigator.navigateBaidu(this, 0.0, 0.0, null, lat, lng, name);
    }

    private void openGaodeMap(double lat, double lng, String name, View view) {
        MapNavigator.navigateGaode(this, 0.0, 0.0, null, lat, lng, name);
    }

    private void openTencentMap(double lat, double lng, String name, View view) {
        MapNavigator.navigateTencent(this, 0.0, 0.0, null, lat, lng, name);
    }

    public void bindClick(View view, View.OnClickListener listener) {
        // All click wiring in this class goes through StringUtil.setClick.
        StringUtil.setClick(view, listener);
    }

    public void bindClickWithInterval(View view, View.OnClickListener listener, int seconds) {
        StringUtil.setClickWithInterval(view, listener, seconds);
    }

    /* 打开应用详情设置页并等待结果 */
    public void openAppSettingsForResult(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI points the settings screen at this app.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    /* 打开应用详情设置页 */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /* 定位服务已开启且具备定位权限时返回 true */
    public boolean checkLocationPermission() {
        // Always reads a fresh value and updates the cache that checkLocationEnabled also uses.
        locationEnabled = DisplayUtil.isLocationEnabled(this);

        if (!locationEnabled) {
            return false;
        }

        return PermissionUtil.hasLocationPermission(this);
    }

    /* hasExtraFlag：读取 intent 中的布尔 extra，默认 false */
    public boolean hasExtraFlag(String key) {
        return getBooleanExtraWithDefault(key, false);
    }

    /* getBooleanExtraWithDefault：带兜底的布尔 extra 读取 */
    public boolean getBooleanExtraWithDefault(String key, boolean defaultValue) {
        try {
            // Any exception while reading the extra returns the default.
            return getIntent().getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /* getStringExtra：读取字符串 extra，出错时返回 null */
    public String getStringExtra(String key) {
        try {
            // Returns null for a missing key or on any exception.
            return getIntent().getStringExtra(key);
        } catch (Exception e) {

        }
        return null;
    }

    /* getIntExtra：读取整数 extra，默认 0 */
    public int getIntExtra(String key) {
        return getIntExtraWithDefault(key, 0);
    }

    /* getIntExtraWithDefault：带兜底的整数 extra 读取 */
    public int getIntExtraWithDefault(String key, int defaultValue) {
        try {
            return getIntent().getIntExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /* getJsonExtra：将字符串 extra 解析成 JSON */
    public JSONObject getJsonExtra(String key) {
        String rawData = getStringExtra(key);
        return JsonUtil.parseJSONObject(rawData);
    }

    public View inflateLayout(ViewGroup group, int resource) {
        // attachToRoot is false, so the parent only supplies layout params. The caller must add
        // the returned view.
        return getLayoutInflater().inflate(resource, group, false);
    }

    /* 清空线性布局后按数据逐条填充子视图 */
    public void fillListLayout(LinearLayout linearLayout, int layoutItemId, List<JSONObject> jListData, ItemBinder itemBinder) {
        if (linearLayout == null) {
            return;
        }
        // The layout is cleared before the binder is checked, so a null binder leaves it empty.
        // Example: three items give three rows, in list order.
        linearLayout.removeAllViews();

        if (itemBinder == null) {
            return;
        }

        for (JSONObject jData : jListData) {
            View subView = inflateLayout(linearLayout, layoutItemId);
            itemBinder.bind(subView, jData);
            linearLayout.addView(subView);
        }
    }

    public Object createDatePicker(PickerUtil.OnDateSelectedListener callback, long dateTimestamp) {
        // Pickers are attached to rootLayout and receive the starting time in milliseconds.
        return PickerUtil.createDatePicker(this, callback, rootLayout, dateTimestamp);
    }

    public Object createDateTimePicker(PickerUtil.OnDateSelectedListener callback, long dateTimestamp) {
        return PickerUtil.createDatePickerExt(this, callback, rootLayout, dateTimestamp, true);
    }

    public Object createAddressPicker(PickerUtil.OnAddressSelectedListener callback, String province, String city, String county) {
        return PickerUtil.createAddressPicker(this, callback, rootLayout, province, city, county);
    }

    public Object showDatePicker(PickerUtil.OnDateSelectedListener callback, Date date) {
        // A null date passes 0. createTimePicker passes the current time instead.
        return createDatePicker(callback, date == null ? 0 : date.getTime());
    }

    public Object createTimePicker(PickerUtil.OnDateSelectedListener callback, Date date) {
        return createDateTimePicker(callback, date == null ? System.currentTimeMillis() : date.getTime());
    }

    /* 删除图片文件并清理媒体库中的对应记录 */
    public void deleteImageFile(String path) {
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            // A missing file returns before the MediaStore is touched.
            if (!file.exists()) {
                return;
            }
            file.delete();
            // Removes the MediaStore image rows whose DATA column equals the deleted path. Any
            // exception is swallowed.
            String where = MediaStore.Images.Media.DATA + "=?";
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
        } catch (Exception e) {

        }
    }

    public void checkVersion(String apiUrl, String currentVersion) {
        if (updateChecker == null) {
            updateChecker = StringUtil.checkNotNull(this).createUpdateChecker(currentVersion);
        }
        // The APK download folder sits under the external cache directory when storage is mounted,
        // and under the internal cache otherwise. The downloading dialog is turned off.
        com.allenliu.versionchecklib.v2.AllenVersionChecker.getInstance()
                .requestVersion()
                .setRequestUrl(apiUrl)
                .request(StringUtil.checkNotNull(updateChecker))
                .setDownloadAPKPath((com.allenliu.versionchecklib.utils.FileHelper.isExternalStorageMounted() ? getExternalCacheDir() : getCacheDir()) + "/AllenVersionPath/")
                .setShowDownloadingDialog(false)
                .executeMission(this);
    }

    public void requestVersion(String currentVersion) {
        // ApiClient resolves the relative version endpoint to a full url.
        String url = ApiClient.resolveUrl("common/version");
        checkVersion(url, currentVersion);
    }

    /* 版本响应解析：版本号更高且有下载地址时才提示更新 */
    private com.allenliu.versionchecklib.v2.callback.RequestVersionListener createUpdateChecker(final String currentVersion) {
        // Returning null tells the version-check library there is nothing to show. That happens
        // for a non-success code, a missing "ver", a version not newer than the current one, or an
        // empty download url.
        return new com.allenliu.versionchecklib.v2.callback.RequestVersionListener() {
            @Override
            public com.allenliu.versionchecklib.v2.builder.UIData onRequestVersionSuccess(com.allenliu.versionchecklib.v2.builder.DownloadBuilder downloadBuilder, String jsonRaw) {
                JSONObject jRes = JsonUtil.parseJSONObject(jsonRaw);

                int code = JsonUtil.getInt(jRes, "code");

                if (code != BaseActivity.succCode) {
                    return null;
                }

                JSONObject jData = JsonUtil.getJSONObject(jRes, "data");

                String version = JsonUtil.getString(jData, "ver");

                if (version == null) {

                    return null;
                }

                // Versions are compared part by part as numbers, so "2.10" is greater than "2.9"
                // and an update is offered. Equal or lower versions yield no prompt.
                if (compareVersion(version, currentVersion) <= 0) {

                    return null;
                }

                String url = JsonUtil.getString(jData, "url");

                if (StringUtil.isEmpty(url)) {

                    return null;
                }

                String des = JsonUtil.getString(jData, "des");

                if (StringUtil.isEmpty(des)) {
                    // The same text as the title is used when the server sends no description.
                    des = "有新版本下载";
                }

                return com.allenliu.versionchecklib.v2.builder.UIData.create().setTitle("有新版本下载").setContent(des).setDownloadUrl(url);
            }

            @Override
            public void onRequestVersionFailure(String message) {

            }
        };
    }

    /* 版本号按点分段逐段比较数值，缺的段按 0 */
    private static int compareVersion(String version, String other) {
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The shorter version is padded with 0. Example: "1.2" against "1.2.0" compares 0 with
            // 0 at the third part and returns 0, so they count as equal. "3.0.1" against "3.1"
            // returns negative at the second part.
            int diff = Integer.compare(i < a.length ? StringUtil.parseIntOrZero(a[i]) : 0, i < b.length ? StringUtil.parseIntOrZero(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

}
