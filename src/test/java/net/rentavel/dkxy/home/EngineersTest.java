package net.rentavel.dkxy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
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
        String video = server.baseUrl() + "files/engineer-4.mp4";
        assertEquals(video, play.getStringExtra("video"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlayerViewActivity player = Robolectric.buildActivity(PlayerViewActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.controls).getVisibility());
    }

    @Test
    public void top10ShowsBothYears() throws Exception {
        login(1);
        Top10Activity top10 = Robolectric.buildActivity(Top10Activity.class).setup().get();
        waitFor(() -> texts(top10.getWindow().getDecorView()).contains("以上数据截至2024-05-15"));
        assertTrue(texts(top10.getWindow().getDecorView()).containsAll(List.of("2023", "2024",
                "王五", "5100.00", "张三", "3200.00", "3600.50", "赵六", "1800.00")));
    }
}
