/*
 * Checks the worklog of order 3: eight days of logs are seeded, then the list is scrolled to its
 * end and back. The scroll checks that each row's photos and text follow its own day when row
 * views are reused. Rows are matched to days through the date text they show.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import net.rentavel.comm.pulltorefresh.P2RListViewCustom;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.order.WorklogActivity;

public class WorklogTest extends OrderTest {

    /** Days 04-02 and 04-10 have no photos and no text, the others have both. */
    static void assertRowsShowTheirDays(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a date view are skipped.
            if (row.findViewById(R.id.logs_date) == null) continue;
            String date = ((TextView) row.findViewById(R.id.logs_date)).getText().toString();
            // Dates ending in -02 or -10 must show neither photos nor text; all others must show
            // both.
            boolean pictured = !date.matches(".*-(02|10)");
            assertEquals(date, pictured, row.findViewById(R.id.pic1).isShown());
            assertEquals(date, pictured, row.findViewById(R.id.logs_text).isShown());
        }
    }

    @Test
    public void pagesTheDaysWithTimesPhotosAndText() throws Exception {
        login(1);
        for (int day = 3; day <= 10; day++) {
            // Pads the day to two digits, so 3 gives "2024-04-03". Day 10 gets no photos and empty
            // content, matching the rule above.
            server.add("worklogs", "id", new JSONObject().put("oid", 3).put("uid", 1).put("date", "2024-04-" + (day < 10 ? "0" : "") + day)
                    .put("intime", "08:00").put("outtime", "17:00").put("inpics", new JSONArray(day == 10 ? List.of() : List.of("files/1")))
                    .put("outpics", new JSONArray()).put("content", day == 10 ? "" : "第" + day + "天巡检完成"));
        }
        WorklogActivity activity = open(WorklogActivity.class, 3);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "2024-04-10") != null);
        assertTrue(texts(root).containsAll(List.of("张三", "2024-04-09", "08:00", "17:00", "第9天巡检完成")));
        ListView list = ((P2RListViewCustom) activity.findViewById(R.id.list_view)).getRefreshableView();
        // scrolled down and back: each row shows its own photos and text, also in reused row views
        list.smoothScrollToPosition(list.getCount() - 1);
        // Waiting for this text confirms the scroll reached the lower rows before they are
        // checked.
        waitFor(() -> find(root, "完成1至3号楼空调巡检，更换滤网4片") != null);
        assertRowsShowTheirDays(list);
        list.smoothScrollToPosition(0);
        waitFor(() -> find(root, "2024-04-10") != null);
        assertRowsShowTheirDays(list);
    }
}
