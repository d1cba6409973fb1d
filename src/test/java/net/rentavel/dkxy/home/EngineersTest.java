/*
 * Checks the engineer video list, its detail screen with the video player, and the top-10 ranking,
 * logged in as user 1. The rows helper rebuilds list rows from the pull-to-refresh list's adapter,
 * and the project hall tests reuse it. The list test waits for four rows, opens the first and
 * waits for its read count. It then follows the play button into PlayerViewActivity, where the
 * back overlay must hide with the controller and show again once playback has ended.
 */
package net.rentavel.dkxy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.home.EngineerDetailActivity;
import net.rentavel.dkxy.ui.home.EngineerListActivity;
import net.rentavel.dkxy.ui.home.PlayerViewActivity;
import net.rentavel.dkxy.ui.home.Top10Activity;

public class EngineersTest extends StandInTest {

    /** The list rows as the list view makes them. */
    static List<View> rows(Activity activity) {
        ListView list = ((P2RListView) activity.findViewById(R.id.p2rListView)).getListView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null adapter, before any data arrives, gives an empty list, so callers can keep
        // polling on its size.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Header and footer rows have negative view types and are skipped. Each getView call
            // inflates a new row, so a click on it reaches only listeners set on that row view.
            if (adapter.getItemViewType(i) >= 0) rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void listOpensDetailWhichPlaysTheVideo() throws Exception {
        login(1);
        EngineerListActivity list = Robolectric.buildActivity(EngineerListActivity.class).setup().get();
        waitFor(() -> rows(list).size() == 4);
        View first = rows(list).get(0);
        assertTrue(texts(first).containsAll(List.of("多联机调试流程", "2024-05-02")));
        first.performClick();
        Intent open = nextStarted(list);
        assertEquals(EngineerDetailActivity.class.getName(), open.getComponent().getClassName());

        EngineerDetailActivity detail = Robolectric.buildActivity(EngineerDetailActivity.class, open).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("多联机调试流程"));
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("阅读量13"));
        detail.findViewById(R.id.play_view).performClick();
        Intent play = nextStarted(detail);
        // The play intent carries the full file address built on the server's base URL.
        assertEquals(server.baseUrl() + "files/2", play.getStringExtra("video"));

        // the player view's own controller stays hidden, so the back overlay shows at the end only through the screen
        ActivityController<PlayerViewActivity> player = Robolectric.buildActivity(PlayerViewActivity.class, play).create();
        PlayerView view = player.get().findViewById(R.id.player_view);
        View back = player.get().findViewById(R.id.controls);
        // With auto-show off, playback does not bring the controller back; the show-then-hide pair
        // causes the controller visibility change that hides the back overlay.
        view.setControllerAutoShow(false);
        view.showController();
        view.hideController();
        waitFor(() -> back.getVisibility() == View.GONE);
        player.start().resume();
        // After start and resume the video plays to its end, and only then must the overlay come
        // back.
        waitFor(() -> back.getVisibility() == View.VISIBLE);
        assertEquals(Player.STATE_ENDED, view.getPlayer().getPlaybackState());
    }

    @Test
    public void top10ShowsBothYears() throws Exception {
        login(1);
        Top10Activity top10 = Robolectric.buildActivity(Top10Activity.class).setup().get();
        // The closing data-date line marks that the ranking has loaded; the names and amounts for
        // both years must then be present.
        waitFor(() -> texts(top10.getWindow().getDecorView()).contains("以上数据截至2024-05-15"));
        assertTrue(texts(top10.getWindow().getDecorView()).containsAll(List.of("2023", "2024",
                "王五", "5100.00", "张三", "3200.00", "3600.50", "赵六", "1800.00")));
    }
}
