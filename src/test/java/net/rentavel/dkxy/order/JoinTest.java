/*
 * Adds workmates to order 1 as joiners and removes one again, through the add and delete screens
 * opened from the order detail. Nine workmates are seeded on the stub server, and rows reads each
 * list back as "catalog:title" strings. The submit helper ticks rows and returns the screen's
 * result intent. Each step is checked on the server's joiners array and, for adding, on the detail
 * screen after the result is delivered.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.order.AddJoinActivity;
import net.rentavel.dkxy.ui.order.DelJoinActivity;
import net.rentavel.dkxy.ui.order.DetailActivity;

public class JoinTest extends OrderTest {

    /**
     * A row with a visible catalog header reads as "letter:name", any other row as just the name.
     */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView catalog = row.findViewById(R.id.catalog);
            names.add((catalog.isShown() ? catalog.getText() + ":" : "") + ((TextView) row.findViewById(R.id.title)).getText());
        }
        return names;
    }

    /** Ticks the rows at the positions and submits. */
    static Intent submit(Activity activity, int... positions) throws Exception {
        // Positions are child indexes of the list, so they match adapter positions only while the
        // list is scrolled to the top. After each click the row's radio must be selected, and the
        // submit label must count the ticks, for example "完成(2)" for two positions.
        ListView list = activity.findViewById(R.id.list_view);
        for (int position : positions) {
            list.performItemClick(list.getChildAt(position), position, position);
            settle(100);
            assertTrue(list.getChildAt(position).findViewById(R.id.radio).isSelected());
        }
        assertEquals("完成(" + positions.length + ")", ((TextView) activity.findViewById(R.id.tv_submit)).getText().toString());
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void workmatesJoinAndLeaveTheOrder() throws Exception {
        login(1);
        // The i-th name gets a workmate record with mate 3 + i, so the second name is mate 4 and
        // the last is mate 11. Rows 1 and 2 of the sorted list are exactly those two, giving
        // joiners [4,11].
        String[] names = {"王五", "李四", "赵六", "陈七", "周八", "吴九", "郑十", "孙一", "钱二"};
        for (int i = 0; i < names.length; i++) {
            server.add("users", "uid", new JSONObject().put("idname", names[i]).put("token", "t" + i));
            server.add("workmates", "id", new JSONObject().put("uid", 1).put("mate", 3 + i).put("status", 1));
        }
        DetailActivity detail = open(DetailActivity.class, 1);
        waitFor(() -> detail.findViewById(R.id.add).isShown());
        detail.findViewById(R.id.add).performClick();
        Intent addIntent = shadowOf(detail).peekNextStartedActivity();
        AddJoinActivity add = open(AddJoinActivity.class, 1);
        waitFor(() -> add.findViewById(R.id.lv_contacts).isShown());
        // sorted by the pinyin of the names, with the A-Z side bar
        assertEquals(List.of("C:陈七", "L:李四", "Q:钱二", "S:孙一", "W:王五"), rows(add.findViewById(R.id.list_view)).subList(0, 5));
        assertTrue(add.findViewById(R.id.sidrbar).isShown());
        // Submitting with nothing ticked only shows a toast; the 1500 ms settle before the real
        // submit spaces the second press of tv_submit.
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals("请勾选好友", toast());
        settle(1500);
        Intent added = submit(add, 1, 2);
        assertEquals("[4,11]", order(1).getJSONArray("joiners").toString());

        // Delivering the add result to the detail screen makes it count and list the two joiners.
        shadowOf(detail).receiveResult(addIntent, Activity.RESULT_OK, added);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("已选参与者(2)", "李四", "钱二")));

        DelJoinActivity del = open(DelJoinActivity.class, 1);
        waitFor(() -> del.findViewById(R.id.lv_contacts).isShown());
        // The delete screen lists only the current joiners; ticking row 0 removes mate 4, leaving
        // [11], and the result's data JSON lists the remaining joiner.
        assertEquals(List.of("L:李四", "Q:钱二"), rows(del.findViewById(R.id.list_view)));
        submit(del, 0);
        assertEquals("[11]", order(1).getJSONArray("joiners").toString());
        assertTrue(new JSONObject(shadowOf(del).getResultIntent().getStringExtra("data")).getJSONArray("list").toString().contains("钱二"));
    }
}
