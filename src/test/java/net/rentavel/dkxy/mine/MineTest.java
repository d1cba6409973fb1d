/*
 * Shared helpers for the account-tab tests. login writes a server user into CacheStore as the
 * logged-in user and also calls setAgreement. user looks a user up by token. click and clickText
 * tap views by id or by their shown text.
 */
package net.rentavel.dkxy.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;

/** Helpers of the account tab's tests. */
abstract class MineTest extends StandInTest {

    /** Stores the stand-in's user of the token as the logged-in user. */
    static JSONObject login(String token) throws Exception {
        JSONObject info = server.userInfo(user(token));
        CacheStore.setUserInfo(app(), info);
        CacheStore.setAgreement(app());
        return info;
    }

    /** The stand-in's user of the token. */
    static JSONObject user(String token) {
        // Returns the server's own record object, so tests that keep it can poll it later to see
        // the server's changes.
        return server.find("users", "token", token);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the shown view whose text is text. */
    static boolean clickText(View view, String text) {
        // A hidden view and everything under it is skipped, so text on a hidden dialog never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            // Children are walked from last to first, so among overlapping matches the one drawn
            // on top gets the click. The first match ends the walk.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
