/*
 * Checks the rights settings screen. The bid-notice switch and the order range are sent to
 * user/permission and shown again on a fresh screen, and a failed update leaves the shown range
 * unchanged. open builds the screen and waits until switchView is shown before the test reads it.
 * range reads the range row's description.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import apistub.ApiServer;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.mine.RightsSettings;

public class RightsTest extends MineTest {

    private static RightsSettings open() {
        RightsSettings rights = Robolectric.buildActivity(RightsSettings.class).setup().get();
        waitFor(() -> rights.findViewById(R.id.switchView).getVisibility() == View.VISIBLE);
        return rights;
    }

    private static String range(RightsSettings rights) {
        return ((TextView) rights.findViewById(R.id.rangeRow).findViewById(R.id.rowDescView)).getText().toString();
    }

    @Test
    public void bidNoticeAndRangeSaved() throws Exception {
        login("token-user2");
        RightsSettings rights = open();
        Switch bidNotice = rights.findViewById(R.id.switchView);
        // user2 starts with bid notices on and a 100 km range.
        assertTrue(bidNotice.isChecked());
        assertEquals("附近100km（直线距离）", range(rights));

        JSONObject user = user("token-user2");
        bidNotice.performClick();
        // optInt defaults to 1 here, so the wait ends only once the server holds an explicit 0.
        waitFor(() -> user.optInt("bidNotice", 1) == 0);
        click(rights, R.id.rangeRow);
        // The range row opens the range choices, and range50View picks 50.
        click(rights, R.id.range50View);
        waitFor(() -> user.optInt("orderRange") == 50);
        assertEquals("附近50km（直线距离）", range(rights));

        RightsSettings again = open();
        assertFalse(((Switch) again.findViewById(R.id.switchView)).isChecked());
        assertEquals("附近50km（直线距离）", range(again));

        // a failed update keeps the saved range, which can then be picked again
        ApiServer.Handler permission = server.actions.get("user/permission");
        server.on("user/permission", req -> {
            throw ApiServer.fail("服务繁忙");
        });
        click(again, R.id.rangeRow);
        // The server's failure message comes back as the toast.
        assertEquals("服务繁忙", toastAfter(() -> click(again, R.id.range150View)));
        server.on("user/permission", permission);
        // The row still shows 50, not the 150 that failed.
        assertEquals("附近50km（直线距离）", range(again));
        settle(1500);
        click(again, R.id.rangeRow);
        // With the handler restored, the same pick now saves 150.
        click(again, R.id.range150View);
        waitFor(() -> user.optInt("orderRange") == 150);
    }
}
