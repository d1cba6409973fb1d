package net.rentavel.dkxy.data;

import android.content.Context;
import android.content.Intent;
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
    private static SoundPool soundPool;
    /**
     * Keyed by path. putCallback replaces an earlier callback for the same path.
     */
    private static final Map callbacks = new HashMap();
    private static final SparseIntArray soundIds = new SparseIntArray();

    public static void startHome(Context paramContext) {
        Context ctx = paramContext;
        Intent localIntent1 = new Intent(ctx, HomeActivity.class);
        // Both targets receive checkVersion=true. Users without a stored uid get LoginActivity.
        if (!isLoggedIn(paramContext)) localIntent1 = new Intent(ctx, LoginActivity.class);
        paramContext.startActivity(localIntent1.putExtra("checkVersion", true));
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
    public static String joinUrl(String first, String second) {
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
        return System.getProperty("dkxy.baseUrl", getHttpsHost() + "/");
    }

    public static String getHttpsHost() {
        return "https://" + getHost();
    }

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
                List platformList = JsonUtil.getObjectList(paramJSONObject, (String) localIterator.next());
                if (platformList.isEmpty()) continue;
                localArrayList.addAll(platformList);
            }
        return localArrayList;
    }

    public static boolean isLoggedIn(Context paramContext) {
        JSONObject localObject = CacheStore.getUserInfo(paramContext);
        if (localObject == null) return false;
        // Being logged in means the stored user info has a non-blank "uid".
        return !StringUtil.isEmpty(JsonUtil.getString(localObject, "uid"));
    }

    private static void openAssets(BaseActivity paramBaseActivity) {
        paramBaseActivity.startActivity(new Intent(paramBaseActivity, AssetsActivity.class));
    }

    private static void playLoadedSound(SoundPool paramSoundPool, int paramInt1, int paramInt2) {
        // Plays at full volume on both sides, priority 1, no loop, normal rate.
        paramSoundPool.play(paramInt1, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void checkLocationPermission(BaseActivity paramBaseActivity) {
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
        int m = 10;
        if (soundPool == null) {
            // Created lazily once: up to 10 simultaneous streams on stream type 3.
            SoundPool localSoundPool = new SoundPool(m, 3, 5);
            soundPool = localSoundPool;
            // On first use a resource is played from this listener when loading finishes. Later
            // calls play the cached id directly.
            localSoundPool.setOnLoadCompleteListener((soundPool1, paramInt1, paramInt2) -> playLoadedSound(soundPool1, paramInt1, paramInt2));
        }
        // SparseIntArray returns 0 for a missing key, so 0 means not loaded yet.
        int localObject = soundIds.get(paramInt);
        SoundPool localObject2 = soundPool;
        if (localObject > 0) localObject2.play(localObject, 1.0F, 1.0F, 1, 0, 1.0F);
        else {
            int loadId = localObject2.load(paramContext, paramInt, 1);
            SparseIntArray soundIds2 = soundIds;
            // A failed load (id 0) is not cached, so the next call tries to load again.
            if (loadId > 0) soundIds2.put(paramInt, loadId);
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
        final List localArrayList1 = new ArrayList();
        final List localArrayList2 = new ArrayList();
        // A null or empty list still calls setPhotos with two empty lists. Small and large URLs
        // stay index-aligned.
        if ((paramList != null) && (!paramList.isEmpty())) {
            Iterator paramList2 = paramList.iterator();
            while (paramList2.hasNext()) {
                JSONObject pic = (JSONObject) paramList2.next();
                localArrayList1.add(JsonUtil.getString(pic, "sm"));
                localArrayList2.add(JsonUtil.getString(pic, "lg"));
            }
        }
        photoShow.setPhotos(localArrayList1, localArrayList2);
    }

    public static String toAbsoluteUrl(String paramString) {
        if (paramString.startsWith("http")) return paramString;
        return getBaseUrl() + "dkapi/" + paramString;
    }

    public static void logout(Context paramContext) {
        try {
            // Callbacks and stored user info are cleared before the login screen starts. Any
            // exception is swallowed, so callers never see one.
            callbacks.clear();
            CacheStore.clearUserInfo(paramContext);
            Intent localIntent = new Intent(paramContext, LoginActivity.class);
            // 268468224 is 0x10008000, which is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK.
            // The login screen starts in a fresh task, so a non-activity context works too.
            localIntent.setFlags(268468224);
            paramContext.startActivity(localIntent);
        } catch (Exception localException) {
        }
    }

    public static abstract interface JsonCallback {
        public abstract void onResult(JSONObject paramJSONObject);
    }
}
