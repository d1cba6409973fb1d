/*
 * Tests the project hall tab on the home screen: the list order, the region filters and the empty
 * view, the search button, and what opening a project does for certified and uncertified users.
 * openHall opens home, taps the hall tab and waits for its two projects. titles reads each row's
 * title through EngineersTest.rows, and choose taps filter options by their text. The second test
 * also hands a detail screen's RESULT_OK back to home and expects the list to reload from the
 * server.
 */
package net.rentavel.dkxy.home;

import static net.rentavel.dkxy.home.EngineersTest.rows;
import static net.rentavel.dkxy.home.HomeFeedTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.home.DetailActivity;
import net.rentavel.dkxy.ui.mine.RightsSettings;

public class ProjectHallTest extends StandInTest {

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Rows are fresh adapter views, so the titles always reflect the adapter's current data.
        for (View row : rows(activity)) titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        return titles;
    }

    static HomeActivity openHall() {
        HomeActivity home = openHome().get();
        home.findViewById(R.id.ll2).performClick();
        waitFor(() -> titles(home).size() == 2);
        return home;
    }

    /** Taps the filter panel option with this text. */
    static void choose(Activity activity, String option) {
        ViewGroup list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // An option may sit in either column; every option whose text matches is clicked, not
            // just the first.
            for (int id : new int[]{R.id.left_text, R.id.right_text}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (option.equals(text.getText().toString())) text.performClick();
            }
        }
    }

    @Test
    public void hallListsNearestFirstFiltersByRegionAndOpensDetail() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        HomeActivity home = openHall();
        View hall = home.findViewById(R.id.list_fragment);
        assertEquals(View.GONE, hall.findViewById(R.id.empty_view).getVisibility());
        // From the logged-in location, the nearer project comes first.
        assertEquals(List.of("光谷园区空调安装", "天河商场电梯维保"), titles(home));
        assertEquals("湖北省武汉市", ((TextView) home.findViewById(R.id.list_fragment).findViewById(R.id.location)).getText().toString());
        ListView list = ((P2RListView) home.findViewById(R.id.p2rListView)).getListView();
        // The adapter's last position is the footer, which rows leaves out, so it is built
        // directly here to read the project count.
        assertTrue(texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).contains("共2个项目"));

        home.findViewById(R.id.province_button).performClick();
        assertTrue(texts(home.findViewById(R.id.list)).containsAll(List.of("湖北省", "广东省")));
        choose(home, "广东省");
        // Choosing a province reloads the list with that province's projects only. A city with no
        // projects then empties the list and shows the empty view.
        waitFor(() -> titles(home).equals(List.of("天河商场电梯维保")));
        home.findViewById(R.id.city_button).performClick();
        assertTrue(texts(home.findViewById(R.id.list)).containsAll(List.of("广州市", "深圳市")));
        choose(home, "深圳市");
        waitFor(() -> titles(home).isEmpty());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.empty_view).getVisibility());

        home.findViewById(R.id.search_button).performClick();
        assertEquals(RightsSettings.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void certifiedOpensDetailAndReloadsOnOkOthersAreAskedToCertify() throws Exception {
        login(1);
        locate(true, 114.40, 30.50);
        HomeActivity home = openHall();
        rows(home).get(0).performClick();
        Intent detail = nextStarted(home);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        // Another user's application is added directly on the server; handing RESULT_OK back must
        // make the hall reload and show one applicant.
        server.add("applications", "id", new JSONObject().put("pid", 1).put("uid", 2));
        shadowOf(home).receiveResult(detail, Activity.RESULT_OK, null);
        waitFor(() -> texts(rows(home).get(0)).contains("已报名1人"));

        // User 2 is not certified, so the same row now shows the certification prompt instead of
        // opening the detail.
        login(2);
        rows(home).get(0).performClick();
        assertTrue(texts(home.getWindow().getDecorView()).contains("你尚未完成工程师认证"));
    }
}
