package net.rentavel.dkxy.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.wxapi.WXEntryActivity;

/** Helpers of the account tab's tests. */
abstract class MineTest extends StandInTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the stand-in's user of the token as the logged-in user. */
    static JSONObject login(String token) throws Exception {
        JSONObject info = server.userInfo(user(token));
        CacheStore.setUserInfo(app(), info);
        CacheStore.setAgreement(app());
        return info;
    }

    /** The stand-in's user of the token. */
    static JSONObject user(String token) {
        return server.find("users", "token", token);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the confirm dialog's OK button. */
    static void confirm(Activity activity) {
        click(activity, R.id.tv_dialog_positive);
    }

    /** Clicks the shown view whose text is text. */
    static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Makes WeChat look installed: its package, signed as the WeChat SDK checks. */
    static void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, as WeChat sends it to WXEntryActivity. */
    static Intent weChatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + SharePanelActivity.WX_APP_ID;
        return new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
