/*
 * Tests the workmate list, adding a workmate by mobile, the workmate detail and workmate requests,
 * against users and workmate records added on the server. The class setup adds eleven users. Nine
 * become accepted workmates of user 1, one stays unlinked so it can be asked later, and one has a
 * pending request to user 1. Tests run in name order because they share these records: the add
 * test expects nine workmates, and the detail test deletes one, so its list shows eight
 * afterwards. list waits for a row count and row finds a row by its text.
 */
package net.rentavel.dkxy.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.mine.WorkmateActivity;
import net.rentavel.dkxy.ui.mine.WorkmateDetailActivity;
import net.rentavel.dkxy.ui.mine.WorkmateRequestActivity;

/** In name order: the list first sees the nine workmates that the detail then deletes from. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkmateTest extends StandInTest {
    private static final String[] NAMES = {"安静", "白云", "陈晨", "邓丽", "方圆", "高山", "黄河", "金星", "李雷", "周全", "吴用"};

    /** Nine workmates of user 1 in several sections, 周全 not yet asked, and 吴用 asking user 1 (as user 2 does in the seed). */
    @BeforeClass
    public static void workmates() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            // Each mobile is 139 followed by the index padded to eight digits, so index 9 gets
            // 13900000009, the number the add test asks for later.
            JSONObject user = server.add("users", "uid", new JSONObject().put("mobile", String.format("139%08d", i)).put("idname", NAMES[i]));
            // Indexes below 9 become status-1 records owned by user 1, and index 10 owns a
            // status-0 record naming user 1 as mate. Index 9 gets no record at all.
            if (i != 9) server.add("workmates", "id", new JSONObject().put("uid", i < 9 ? 1 : user.getInt("uid"))
                    .put("mate", i < 9 ? user.getInt("uid") : 1).put("status", i < 9 ? 1 : 0).put("mark", ""));
        }
    }

    private static ListView list(WorkmateActivity mates, int count) {
        ListView list = mates.findViewById(R.id.list_view);
        // The adapter count covers workmates only and not section headers; the digit test shows
        // this with three entries but four texts.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** The row of the list that shows text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void addsByMobileToListWithSideBar() throws Exception {
        login(1);
        WorkmateActivity mates = Robolectric.buildActivity(WorkmateActivity.class).setup().get();
        list(mates, 9);
        assertEquals("共9位同事", ((TextView) mates.findViewById(R.id.tv_people)).getText().toString());
        assertEquals(View.VISIBLE, mates.findViewById(R.id.sidrbar).getVisibility());

        mates.findViewById(R.id.button_add).performClick();
        EditText mobile = mates.findViewById(R.id.et_mobile);
        mobile.setText("13912345678");
        confirm(mates);
        // An unknown mobile is refused by the server with a toast, and the same field is then
        // reused for a registered number.
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        mobile.setText("13900000009");
        settle(1500);
        confirm(mates);
        waitFor(() -> "请求已发送\n请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
        // The request just sent is expected to be the last workmate record, whose id equals the
        // record count.
        JSONObject asked = server.find("workmates", "id", server.list("workmates").size());
        // A request sent from this screen starts with status 0; the pending request seeded for
        // index 10 has the same status.
        assertEquals(0, asked.getInt("status"));
        assertEquals(server.find("users", "mobile", "13900000009").getInt("uid"), asked.getInt("mate"));
    }

    @Test
    public void digitNamesKeepTheirOrderUnderHash() throws Exception {
        // A new owner is added so that its list holds only the three workmates below.
        JSONObject owner = server.add("users", "uid", new JSONObject().put("mobile", "13700000000").put("token", "token-digits"));
        for (String name : new String[]{"1号", "2号", "3号"}) {
            // Each mobile ends in the name's digit, for example 13700000001 for 1号.
            JSONObject mate = server.add("users", "uid", new JSONObject().put("mobile", "1370000000" + name.charAt(0)).put("idname", name));
            server.add("workmates", "id", new JSONObject().put("uid", owner.getInt("uid")).put("mate", mate.getInt("uid")).put("status", 1).put("mark", ""));
        }
        login(owner.getInt("uid"));
        ListView list = list(Robolectric.buildActivity(WorkmateActivity.class).setup().get(), 3);
        // Names starting with a digit fall under the # section, whose header adds a fourth text;
        // the three names keep their 1, 2, 3 order below it.
        waitFor(() -> texts(list).size() == 4);
        assertEquals(java.util.List.of("#", "1号", "2号", "3号"), texts(list));
    }

    @Test
    public void detailMarksAndDeletes() throws Exception {
        login(1);
        ActivityController<WorkmateActivity> controller = Robolectric.buildActivity(WorkmateActivity.class).setup();
        ListView list = list(controller.get(), 9);
        // Position 1 is the second workmate in list order, and the started intent carries that
        // workmate as a JSON string.
        list.performItemClick(null, 1, 0);
        Intent intent = nextStarted(controller.get());
        assertEquals("白云", new JSONObject(intent.getStringExtra("workmate")).getString("idname"));
        // The list is paused while the detail runs and resumed after the delete, and the list then
        // shows eight.
        controller.pause();
        WorkmateDetailActivity detail = Robolectric.buildActivity(WorkmateDetailActivity.class, intent).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(java.util.List.of("白云", "13900000001")));

        detail.findViewById(R.id.button_mark).performClick();
        ((EditText) detail.findViewById(R.id.et_mark)).setText("老同事");
        confirm(detail);
        waitFor(() -> "老同事".equals(((TextView) detail.findViewById(R.id.tv_mark)).getText().toString()));
        JSONObject row = server.find("workmates", "id", new JSONObject(intent.getStringExtra("workmate")).getInt("id"));
        assertEquals("老同事", row.getString("mark"));

        detail.findViewById(R.id.button_del).performClick();
        confirm(detail);
        waitFor(detail::isFinishing);
        // Deleting removes the server record entirely, so find returns null.
        assertNull(server.find("workmates", "id", row.getInt("id")));
        controller.resume();
        list(controller.get(), 8);
    }

    @Test
    public void requestsShowAsTabDotAndAreAgreedOrRefused() throws Exception {
        // All notices are marked read so that they do not account for the tab dot.
        for (JSONObject notice : server.list("notices")) notice.put("isread", 1);
        login(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dot = home.findViewById(R.id.mainTab).findViewById(R.id.dot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        WorkmateRequestActivity requests = Robolectric.buildActivity(WorkmateRequestActivity.class).setup().get();
        ListView list = requests.getListView().getListView();
        // Two requests are pending: the seeded one from user 2 and the one added in setup for
        // index 10.
        waitFor(() -> requests.getListView().getDataSize() == 2);
        row(list, "13800000002").findViewById(R.id.button_yes).performClick();
        waitFor(() -> requests.getListView().getDataSize() == 1);
        row(list, "吴用").findViewById(R.id.button_no).performClick();
        waitFor(() -> requests.getListView().getDataSize() == 0);
        // Agreeing sets the request's status to 1, while refusing deletes the record.
        assertEquals(1, server.find("workmates", "id", 1).getInt("status"));
        assertNull(server.find("workmates", "id", 11));

        // locateAndHeartbeat makes the home screen check again, and with no requests left the dot
        // hides.
        home.locateAndHeartbeat();
        waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
