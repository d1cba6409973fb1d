/*
 * Static helpers shared across the app, with process-wide state in a lazily built SoundPool, its
 * cache of loaded sound ids, and a path-keyed map of JSON callbacks that logout clears. URL
 * building chains: getHost feeds getHttpsHost, which is the default for getBaseUrl, which
 * toAbsoluteUrl prefixes to relative paths. createUrlProvider then exposes these to ApiClient.
 * Routing picks the home or the login screen by whether the cached user info has a uid. The dialog
 * helpers reuse BaseActivity's confirm dialog, and certification leads to the assets screen.
 */
package net.rentavel.dkxy.data;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.base.BaseFragment;
import net.rentavel.comm.ppgv.PhotoShow;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.ui.mine.AssetsActivity;

import org.json.JSONObject;

import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.util.JsonUtil;

import app.http.ApiClient;

public abstract class AppUtils {
    /**
     * Null until the first playSound call, then shared by every later call.
     */
    private static SoundPool soundPool;
    /**
     * Keyed by path. putCallback replaces an earlier callback for the same path.
     */
    private static final Map callbacks = new HashMap();
    /**
     * Maps a sound resource id to the id returned by SoundPool.load. A key is present only after a
     * load that returned a positive id.
     */
    private static final SparseIntArray soundIds = new SparseIntArray();

    public static void startHome(Context paramContext) {
        Intent intent = new Intent(paramContext, HomeActivity.class);
        // Both targets receive checkVersion=true. Users without a stored uid get LoginActivity.
        if (!isLoggedIn(paramContext)) intent = new Intent(paramContext, LoginActivity.class);
        paramContext.startActivity(intent.putExtra("checkVersion", true));
    }

    public static void putCallback(String path, JsonCallback paramObject) {
        callbacks.put(path, paramObject);
    }

    public static String getHost() {
        return "app.example";
    }

    /**
     * Blank parts are skipped, so both blank yields "". For example, ("a", null) gives "a".
     */
    public static String joinNonEmpty(String first, String second) {
        StringBuilder localStringBuilder = new StringBuilder();
        if (!StringUtil.isEmpty(first)) localStringBuilder.append(first);
        if (!StringUtil.isEmpty(second)) {
            localStringBuilder.append(second);
        }
        return localStringBuilder.toString();
    }

    /**
     * Returns the map's live values view, so later puts, removes and logout's clear show through
     * it.
     */
    public static Collection getCallbacks() {
        return callbacks.values();
    }

    /**
     * The system property dkxy.baseUrl points the app at another server (the API stand-in).
     */
    public static String getBaseUrl() {
        // By default this is getHttpsHost plus "/". The trailing slash matters because
        // toAbsoluteUrl appends "dkapi/" directly after it.
        return System.getProperty("dkxy.baseUrl", getHttpsHost() + "/");
    }

    public static String getHttpsHost() {
        return "https://" + getHost();
    }

    /**
     * getAppKey hands back the base URL, and resolveUrl turns relative paths into absolute ones
     * through toAbsoluteUrl.
     */
    public static ApiClient.ConfigProvider createUrlProvider() {
        return new ApiClient.ConfigProvider() {
            @Override
            public String getAppKey() {
                return getBaseUrl();
            }

            @Override
            public String resolveUrl(String paramString) {
                return AppUtils.toAbsoluteUrl(paramString);
            }
        };
    }

    public static List flattenList(List<JSONObject> paramList) {
        ArrayList localArrayList = new ArrayList();
        if (paramList != null) {
            // For example, two objects whose keys hold lists of 2 and 3 items give one list of 5,
            // in input order and then key order. A null input list gives an empty list.
            for (JSONObject item : paramList) localArrayList.addAll(collectJsonArrays(item));
        }
        return localArrayList;
    }

    public static List collectJsonArrays(JSONObject paramJSONObject) {
        ArrayList localArrayList = new ArrayList();
        // A null object yields an empty list. Otherwise the lists found under every key are
        // flattened in JSONObject.keys() order.
        if (paramJSONObject != null)
            for (Iterator localIterator = paramJSONObject.keys(); localIterator.hasNext(); ) {
                List list = JsonUtil.getObjectList(paramJSONObject, (String) localIterator.next());
                // Keys whose value yields no items are skipped.
                if (list.isEmpty()) continue;
                localArrayList.addAll(list);
            }
        return localArrayList;
    }

    public static boolean isLoggedIn(Context paramContext) {
        JSONObject userInfo = CacheStore.getUserInfo(paramContext);
        if (userInfo == null) return false;
        // Being logged in means the stored user info has a non-blank "uid".
        return !StringUtil.isEmpty(JsonUtil.getString(userInfo, "uid"));
    }

    /**
     * This is the target of the certification dialog's confirm button.
     */
    private static void openAssets(BaseActivity paramBaseActivity) {
        paramBaseActivity.startActivity(new Intent(paramBaseActivity, AssetsActivity.class));
    }

    private static void playLoadedSound(SoundPool pool, int soundId, int status) {
        // Plays at full volume on both sides, priority 1, no loop, normal rate.
        pool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void checkLocationPermission(BaseActivity paramBaseActivity) {
        // The confirm button opens the app's settings screen, and the cancel button has no action.
        paramBaseActivity.showConfirmDialogSimple("请先打开定位权限", "打开", () -> paramBaseActivity.openAppSettings(), "取消", null, true);
    }

    public static void showCertificationDialog(BaseActivity paramBaseActivity) {
        paramBaseActivity.showConfirmDialogSimple("你尚未完成工程师认证", "去认证", () -> openAssets(paramBaseActivity), "取消", null, true);
    }

    public static void checkRealNameFragment(BaseFragment paramBaseFragment) {
        // Does nothing when the returned activity is not a BaseActivity.
        FragmentActivity activity = paramBaseFragment.getActivity();
        if (activity instanceof BaseActivity) showCertificationDialog((BaseActivity) activity);
    }

    public static void playSound(Context paramContext, int paramInt) {
        if (soundPool == null) {
            // Created lazily once: up to 10 simultaneous streams on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            // On first use a resource is played from this listener when loading finishes. Later
            // calls play the cached id directly.
            soundPool.setOnLoadCompleteListener((pool, soundId, status) -> playLoadedSound(pool, soundId, status));
        }
        // SparseIntArray returns 0 for a missing key, so 0 means not loaded yet.
        int soundId = soundIds.get(paramInt);
        // A cached id is replayed at once with the same volume, priority, loop and rate as
        // playLoadedSound.
        if (soundId > 0) soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        else {
            // load is asynchronous, so on this path the sound plays later, from the load-complete
            // listener rather than here.
            int loadId = soundPool.load(paramContext, paramInt, 1);
            // A failed load (id 0) is not cached, so the next call tries to load again.
            if (loadId > 0) soundIds.put(paramInt, loadId);
        }
    }

    public static void removeCallback(String paramObject) {
        callbacks.remove(paramObject);
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void showPhotoList(PhotoShow photoShow, List paramList) {
        final List smallUrls = new ArrayList();
        final List largeUrls = new ArrayList();
        // A null or empty list still calls setPhotos with two empty lists. Small and large URLs
        // stay index-aligned.
        if ((paramList != null) && (!paramList.isEmpty())) {
            Iterator iterator = paramList.iterator();
            while (iterator.hasNext()) {
                JSONObject pic = (JSONObject) iterator.next();
                smallUrls.add(JsonUtil.getString(pic, "sm"));
                largeUrls.add(JsonUtil.getString(pic, "lg"));
            }
        }
        photoShow.setPhotos(smallUrls, largeUrls);
    }

    public static String toAbsoluteUrl(String paramString) {
        // Any string starting with "http" is returned unchanged. Otherwise "profile/get" becomes
        // the base URL followed by "dkapi/profile/get". The argument must be non-null, since
        // startsWith is called on it.
        if (paramString.startsWith("http")) return paramString;
        return getBaseUrl() + "dkapi/" + paramString;
    }

    public static void logout(Context paramContext) {
        try {
            // Callbacks and stored user info are cleared before the login screen starts. Any
            // exception is swallowed, so callers never see one.
            callbacks.clear();
            CacheStore.clearUserInfo(paramContext);
            Intent intent = new Intent(paramContext, LoginActivity.class);
            // The login screen starts in a fresh task, so a non-activity context works too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            paramContext.startActivity(intent);
        } catch (Exception localException) {
        }
    }

    /**
     * This is the type stored by putCallback and returned through getCallbacks, and it receives
     * one JSONObject per call.
     */
    public static abstract interface JsonCallback {
        public abstract void onResult(JSONObject paramJSONObject);
    }
}
