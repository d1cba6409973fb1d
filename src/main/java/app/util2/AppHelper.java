package app.util2;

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

import app.util.CommonUtils;
import app.util.JsonUtils;

import app.http.ApiClient;

public abstract class AppHelper {
    private static SoundPool soundPool;
    /**
     * Keyed by path. putCallback replaces an earlier callback for the same path.
     */
    private static final Map callbacks = new HashMap();
    private static final SparseIntArray soundIds = new SparseIntArray();

    public static void openHomeOrLogin(Context paramContext) {
        Context ctx = paramContext;
        Intent localIntent1 = new Intent(ctx, HomeActivity.class);
        // Both targets receive checkVersion=true. Users without a stored uid get LoginActivity.
        if (!isLoggedIn(paramContext)) localIntent1 = new Intent(ctx, LoginActivity.class);
        paramContext.startActivity(localIntent1.putExtra("checkVersion", true));
    }

    public static void putCallback(String path, ResponseCallback paramObject) {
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
        if (!CommonUtils.isBlank(first)) localStringBuilder.append(first);
        if (!CommonUtils.isBlank(second)) {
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

    public static String getBaseUrl() {
        return getHttpsHost() + "/";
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
                return AppHelper.toAbsoluteUrl(paramString);
            }
        };
    }

    public static List collectJsonArrays(JSONObject paramJSONObject) {
        ArrayList localArrayList = new ArrayList();
        // A null object yields an empty list. Otherwise the lists found under every key are
        // flattened in JSONObject.keys() order.
        if (paramJSONObject != null)
            for (Iterator localIterator = paramJSONObject.keys(); localIterator.hasNext(); ) {
                List platformList = JsonUtils.getObjectList(paramJSONObject, (String) localIterator.next());
                if (platformList.isEmpty()) continue;
                localArrayList.addAll(platformList);
            }
        return localArrayList;
    }

    public static boolean isLoggedIn(Context paramContext) {
        JSONObject localObject = AppRouter.getUserInfo(paramContext);
        if (localObject == null) return false;
        // Being logged in means the stored user info has a non-blank "uid".
        return !CommonUtils.isBlank(JsonUtils.getString(localObject, "uid"));
    }

    private static void openAssets(BaseActivity paramBaseActivity) {
        paramBaseActivity.startActivity(new Intent(paramBaseActivity, AssetsActivity.class));
    }

    private static void playLoadedSound(SoundPool paramSoundPool, int paramInt1, int paramInt2) {
        // Plays at full volume on both sides, priority 1, no loop, normal rate.
        paramSoundPool.play(paramInt1, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void showLocationPermissionDialog(BaseActivity paramBaseActivity) {
        paramBaseActivity.showConfirmDialog("请先打开定位权限", "打开", () -> paramBaseActivity.openAppSettings(), "取消", null, true);
    }

    public static void showCertificationDialog(BaseActivity paramBaseActivity) {
        paramBaseActivity.showConfirmDialog("你尚未完成工程师认证", "去认证", () -> openAssets(paramBaseActivity), "取消", null, true);
    }

    public static void showCertificationDialogFor(BaseFragment paramBaseFragment) {
        // Does nothing when the returned activity is not a BaseActivity.
        FragmentActivity activity = paramBaseFragment.r();
        if (activity instanceof BaseActivity) showCertificationDialog((BaseActivity) activity);
    }

    public static void playSoundEffect(Context paramContext, int paramInt) {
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

    public static void showPhotos(PhotoShow photoShow, List paramList) {
        final List localArrayList1 = new ArrayList();
        final List localArrayList2 = new ArrayList();
        // A null or empty list still calls setPhotos with two empty lists. Small and large URLs
        // stay index-aligned.
        if ((paramList != null) && (!paramList.isEmpty())) {
            Iterator paramList2 = paramList.iterator();
            while (paramList2.hasNext()) {
                JSONObject pic = (JSONObject) paramList2.next();
                localArrayList1.add(JsonUtils.getString(pic, "sm"));
                localArrayList2.add(JsonUtils.getString(pic, "lg"));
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
            AppRouter.clearUserInfo(paramContext);
            Intent localIntent = new Intent(paramContext, LoginActivity.class);
            // 268468224 is 0x10008000, which is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK.
            // The login screen starts in a fresh task, so a non-activity context works too.
            localIntent.setFlags(268468224);
            paramContext.startActivity(localIntent);
        } catch (Exception localException) {
        }
    }

    public static abstract interface ResponseCallback {
        public abstract void onResult(JSONObject paramJSONObject);
    }
}
