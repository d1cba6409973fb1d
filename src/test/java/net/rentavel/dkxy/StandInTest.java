/*
 * Base for Robolectric tests that run the app against a local ApiServer. The server starts once
 * per class, and its address goes into the dkxy.baseUrl system property. The static helpers drive
 * the app from a test: they run the main looper until work finishes, read visible texts and
 * toasts, fake location and an installed WeChat, seed a logged-in user in CacheStore, and build
 * the intent WeChat would send back. Tests that use the network should call waitFor or settle,
 * because HTTP answers reach the UI only when the main looper runs.
 */
package net.rentavel.dkxy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import net.rentavel.dkxy.base.SharePanelActivity;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.wxapi.WXEntryActivity;

/**
 * Starts the API stand-in once per test class and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Shared by every test in the class. It is null until startServer runs.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer().start();
        // Set only after start returns, because baseUrl comes from the running server.
        System.setProperty("dkxy.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that a later test class does not reach a stopped server.
        System.clearProperty("dkxy.baseUrl");
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the real clock. Each pass also moves the looper's clock forward by 100
        // ms, so delayed UI tasks fire much sooner than in real time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep lets work on other threads, such as HTTP replies, post to
                // the looper before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait quietly, without raising the assertion.
                return;
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the HTTP answers in flight arrive and the main looper run them. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Unlike waitFor, idle runs only tasks that are already due and does not move the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Every text shown in the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Checks only this view's own visibility. A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Texts are collected depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The class name of the next screen the activity started, or null. */
    public static String started(Activity activity) {
        Intent next = nextStarted(activity);
        // Null when the activity has started nothing since the last call. Each call consumes one
        // started intent.
        return next == null ? null : next.getComponent().getClassName();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seed user in as the app stores it, and returns the stand-in's user. */
    public static JSONObject login(int uid) throws Exception {
        JSONObject user = server.find("users", "uid", uid);
        // Stored through the same CacheStore calls the app uses. The agreement is set too, so no
        // privacy dialog appears.
        CacheStore.setUserInfo(app(), server.userInfo(user));
        CacheStore.setAgreement(app());
        return user;
    }

    /** Location on and granted, the device at lng, lat; off when on is false. */
    public static void locate(boolean on, double lng, double lat) {
        // Permissions are granted in both cases. Only the location mode, the GPS provider and the
        // last location depend on on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        // Turning location off clears the last known location, so no old fix is returned.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? location : null);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the click and returns the toast it shows. */
    public static String toastAfter(Runnable click) {
        // Reset first, so a toast from an earlier step is not mistaken for this click's toast.
        ShadowToast.reset();
        click.run();
        // If the click shows no toast, this fails with the 10 s assertion from waitFor.
        waitFor(() -> toast() != null);
        return toast();
    }

    /** Types the text into the input inside the box. */
    public static void type(Activity activity, int box, int input, String text) {
        ((EditText) activity.findViewById(box).findViewById(input)).setText(text);
    }

    /** Clicks the CodeFront's send button; returns the code the stand-in sent to the mobile. */
    public static String sendCode(Activity activity, int codeFront, String mobile) {
        // Removes any old code, so the wait below sees only the code this click produces.
        server.smsCodes.remove(mobile);
        TextView send = activity.findViewById(codeFront).findViewById(R.id.tv_code);
        send.performClick();
        waitFor(() -> server.smsCodes.containsKey(mobile) && send.getText().toString().endsWith("s"));
        return server.smsCodes.get(mobile);
    }

    /** Clicks the positive button of the dialog that shows. */
    public static void confirm(Activity activity) {
        // Throws NullPointerException when no visible view has that id.
        visible(activity.getWindow().getDecorView(), R.id.tv_dialog_positive).performClick();
    }

    private static View visible(View view, int id) {
        // Searches depth-first. An invisible view hides its whole subtree, so the button of a
        // hidden dialog is not found.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visible(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Makes WeChat look installed: its package, signed as the WeChat SDK checks. */
    public static void installWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Reads the expected signature by reflection from the SDK's own class, so the SDK's check
        // on the package passes.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, as WeChat sends it to WXEntryActivity. */
    public static Intent weChatAnswer(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its fields into the extras in the SDK's own bundle form.
        resp.toBundle(extras);
        // The content carries WX_APP_ID, the id that initWxApi registers the app with.
        String content = "weixin://sendresp?appid=" + SharePanelActivity.WX_APP_ID;
        // The same content, version number and package go into both the extras and the checksum
        // call, so all three must change together.
        return new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
    }
}
