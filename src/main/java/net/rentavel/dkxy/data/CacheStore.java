/*
 * Keeps the app's cached user data, screen caches, one-time mask flags and unread counters in one
 * preferences file. Every access is a static method that hands the shared store instance to a
 * PrefsStore helper. JSON objects and lists are written as strings and parsed on read, so a getter
 * for a missing key returns whatever JsonUtil's parser gives for that. The token is read from
 * inside user_info. clearAll resets caches and flags but keeps login data.
 */
package net.rentavel.dkxy.data;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import net.rentavel.comm.util.JsonUtil;
import app.util.PrefsStore;

/**
 * Typed static accessors over one preferences file. Each value has a single key shared by its
 * getter, setter and clear method, so renaming a key means changing all of them together.
 */
public class CacheStore extends PrefsStore {

    /**
     * The one instance passed to every PrefsStore helper, so all accessors use the file named by
     * getPrefsName.
     */
    private static final PrefsStore store = new CacheStore();

    /**
     * A plain string under notice_option. clearNoticeOption and clearAll remove it.
     */
    public static String getNoticeOption(Context paramContext) {
        return PrefsStore.getString(store, paramContext, "notice_option");
    }

    public static String getToken(Context paramContext) {
        // The token lives inside the stored user_info JSON, not under its own key, so
        // clearUserInfo removes it too.
        return JsonUtil.getString(getUserInfo(paramContext), "token");
    }

    /**
     * Parsed from the string that setUserIndex wrote. clearAll leaves this key in place.
     */
    public static JSONObject getUserIndex(Context paramContext) {
        return JsonUtil.parseJSONObject(PrefsStore.getString(store, paramContext, "user_index"));
    }

    /**
     * Parsed from the string that setWorkmateCache wrote. clearWorkmateCache and clearAll remove
     * it.
     */
    public static JSONObject getWorkmateCache(Context paramContext) {
        return JsonUtil.parseJSONObject(PrefsStore.getString(store, paramContext, "workmate_cache"));
    }

    /**
     * The raw string stored by setWorkoutCache, returned without parsing.
     */
    public static String getWorkoutCache(Context paramContext) {
        return PrefsStore.getString(store, paramContext, "workout_cache");
    }

    /**
     * Decides whether AgreementHelper.checkAgreement shows the privacy dialog.
     */
    public static boolean isAgreed(Context paramContext) {
        return PrefsStore.getBoolean(store, paramContext, "agreement");
    }

    /**
     * Set by setDetailMasked and removed by clearDetailMask or clearAll.
     */
    public static boolean isDetailMasked(Context paramContext) {
        return PrefsStore.getBoolean(store, paramContext, "detail_mask");
    }

    public static boolean isFinishMaskShown(Context paramContext) {
        // The mask flag uses the key "finish_mask_v2". setFinishMaskShown and clearFinishMask must
        // keep the same key.
        return PrefsStore.getBoolean(store, paramContext, "finish_mask_v2");
    }

    /**
     * Every accessor reaches this name through the shared store instance, so changing it affects
     * every key at once.
     */
    @Override
    public String getPrefsName() {
        return "net.rentavel.dkxy";
    }

    /**
     * After this, AgreementHelper shows the privacy dialog again on its next check.
     */
    public static void clearAgreement(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "agreement");
    }

    public static void clearDetailMask(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "detail_mask");
    }

    /**
     * Removes the string written by setFaceCache. clearAll also calls it.
     */
    public static void clearFaceCache(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "face_cache");
    }

    public static void clearFeedbackCache(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "feedback_cache");
    }

    public static void clearFinishOnlineCache(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "finish_online_cache");
    }

    public static void clearUserInfo(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "user_info");
    }

    /**
     * me_mask can only be cleared here. This class has no setter or getter for it.
     */
    public static void clearMeMask(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "me_mask");
    }

    public static void clearNoticeOption(Context paramContext) {
        // After this call, getNoticeOption returns whatever PrefsStore gives for a missing key.
        PrefsStore.removeValue(store, paramContext, "notice_option");
    }

    public static void clearFinishMask(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "finish_mask_v2");
    }

    /**
     * publish_cache can likewise only be cleared here, with no setter or getter in this class.
     */
    public static void clearPublishCache(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "publish_cache");
    }

    public static void clearWorkmateCache(Context paramContext) {
        // Drops the JSON string written by setWorkmateCache. clearAll also runs it.
        PrefsStore.removeValue(store, paramContext, "workmate_cache");
    }

    public static void clearWorkoutCache(Context paramContext) {
        PrefsStore.removeValue(store, paramContext, "workout_cache");
    }

    /**
     * Read back by getFaceCache, and removed by clearFaceCache and clearAll.
     */
    public static void setFaceCache(Context paramContext, String paramString) {
        PrefsStore.putStringValue(store, paramContext, "face_cache", paramString);
    }

    /**
     * Paired with getFeedbackCache and clearFeedbackCache. clearAll removes it too.
     */
    public static void setFeedbackCache(Context paramContext, String paramString) {
        PrefsStore.putStringValue(store, paramContext, "feedback_cache", paramString);
    }

    /**
     * Within this class, clearFinishOnlineCache is the only method that removes this key.
     */
    public static void setFinishOnlineCache(Context paramContext, String paramString) {
        PrefsStore.putStringValue(store, paramContext, "finish_online_cache", paramString);
    }

    /**
     * JSON objects are stored as strings and parsed back by their getters. user_index and
     * workmate_cache follow the same pattern.
     */
    public static void setUserInfo(Context paramContext, JSONObject paramJSONObject) {
        PrefsStore.putStringValue(store, paramContext, "user_info", JsonUtil.objectToString(paramJSONObject));
    }

    public static void setNoticeOption(Context paramContext, String paramString) {
        // A plain string, read back by getNoticeOption.
        PrefsStore.putStringValue(store, paramContext, "notice_option", paramString);
    }

    /**
     * Overwrites any earlier index. This class has no method that removes user_index.
     */
    public static void setUserIndex(Context paramContext, JSONObject paramJSONObject) {
        PrefsStore.putStringValue(store, paramContext, "user_index", JsonUtil.objectToString(paramJSONObject));
    }

    public static void setWorkmateCache(Context paramContext, JSONObject paramJSONObject) {
        // Serialized with JsonUtil.objectToString and parsed back by getWorkmateCache.
        PrefsStore.putStringValue(store, paramContext, "workmate_cache", JsonUtil.objectToString(paramJSONObject));
    }

    public static void setWorkoutCache(Context paramContext, String paramString) {
        // A raw string, read back by getWorkoutCache and removed by clearWorkoutCache.
        PrefsStore.putStringValue(store, paramContext, "workout_cache", paramString);
    }

    /**
     * Agreement is only ever stored as true. clearAgreement is the only way back to not agreed.
     */
    public static void setAgreement(Context paramContext) {
        PrefsStore.putBooleanValue(store, paramContext, "agreement", true);
    }

    /**
     * The list is stored as a string and parsed back by getAreaCache.
     */
    public static void setAreaCache(Context paramContext, List paramList) {
        PrefsStore.putStringValue(store, paramContext, "area_cache", JsonUtil.listToString(paramList));
    }

    /**
     * Like setAgreement, this only ever writes true. clearDetailMask or clearAll sets it back.
     */
    public static void setDetailMasked(Context paramContext) {
        PrefsStore.putBooleanValue(store, paramContext, "detail_mask", true);
    }

    /**
     * The counters use camelCase keys, unlike the snake_case keys elsewhere, and are stored as
     * ints.
     */
    public static void setNewNoticeCount(Context paramContext, int paramInt) {
        PrefsStore.putIntValue(store, paramContext, "newNoticeCount", paramInt);
    }

    public static void setNewNoticeCountOther(Context paramContext, int paramInt) {
        // A separate int counter under newNoticeCountOther, read by getNewNoticeCountOther.
        PrefsStore.putIntValue(store, paramContext, "newNoticeCountOther", paramInt);
    }

    public static void setNewNoticeCountProject(Context paramContext, int paramInt) {
        // A separate int counter under newNoticeCountProject, read by getNewNoticeCountProject.
        PrefsStore.putIntValue(store, paramContext, "newNoticeCountProject", paramInt);
    }

    /**
     * Read by getNewWorkmateCount. Nothing here removes it, so resetting it means writing 0.
     */
    public static void setNewWorkmateCount(Context paramContext, int paramInt) {
        PrefsStore.putIntValue(store, paramContext, "newWorkmateCount", paramInt);
    }

    public static void setFinishMaskShown(Context paramContext) {
        PrefsStore.putBooleanValue(store, paramContext, "finish_mask_v2", true);
    }

    /**
     * Clears caches, mask flags, the notice option and the agreement. It leaves user_info,
     * user_index, area_cache, finish_online_cache and the four counters, so the login state
     * survives.
     */
    public static void clearAll(Context paramContext) {
        // Each call removes a different key, so the order does not matter. After clearAgreement,
        // the app asks for consent again.
        clearFeedbackCache(paramContext);
        clearPublishCache(paramContext);
        clearWorkoutCache(paramContext);
        clearFaceCache(paramContext);
        clearWorkmateCache(paramContext);
        clearDetailMask(paramContext);
        clearFinishMask(paramContext);
        clearMeMask(paramContext);
        clearNoticeOption(paramContext);
        clearAgreement(paramContext);
    }

    public static List getAreaCache(Context paramContext) {
        // Parses the string that setAreaCache wrote. The List is raw, so callers cast its
        // elements.
        return JsonUtil.parseObjectList(PrefsStore.getString(store, paramContext, "area_cache"));
    }

    public static String getFaceCache(Context paramContext) {
        return PrefsStore.getString(store, paramContext, "face_cache");
    }

    public static String getFeedbackCache(Context paramContext) {
        return PrefsStore.getString(store, paramContext, "feedback_cache");
    }

    public static String getFinishOnlineCache(Context paramContext) {
        return PrefsStore.getString(store, paramContext, "finish_online_cache");
    }

    public static JSONObject getUserInfo(Context paramContext) {
        // Returns what JsonUtil.parseJSONObject gives for the stored string. getToken then reads
        // "token" from that result.
        return JsonUtil.parseJSONObject(PrefsStore.getString(store, paramContext, "user_info"));
    }

    public static int getNewNoticeCount(Context paramContext) {
        // Written by setNewNoticeCount. For a key never written, the result is whatever
        // PrefsStore.getInt returns by default.
        return PrefsStore.getInt(store, paramContext, "newNoticeCount");
    }

    public static int getNewNoticeCountOther(Context paramContext) {
        // Pairs with setNewNoticeCountOther under the newNoticeCountOther key.
        return PrefsStore.getInt(store, paramContext, "newNoticeCountOther");
    }

    public static int getNewNoticeCountProject(Context paramContext) {
        return PrefsStore.getInt(store, paramContext, "newNoticeCountProject");
    }

    public static int getNewWorkmateCount(Context paramContext) {
        return PrefsStore.getInt(store, paramContext, "newWorkmateCount");
    }
}
