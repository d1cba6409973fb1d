/*
 * Checks paging on the bill screen over user/bill. The test seeds 13 bills, which gives a first
 * page of 10 rows with no end footer. A pull up past the end must load the remaining 3 rows and
 * show the footer, and scrolling back to the top must still show the first page. The helpers
 * imitate a finger by sending MotionEvents to the pull-to-refresh view, which is the ListView's
 * grandparent. Each drag then advances the main looper, so that scrolling and the work the drag
 * posts have run before the next check.
 */
package net.rentavel.dkxy.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.mine.BillActivity;

/** P2RListView with a PagedDataSource (BaseListActivity, as BillActivity uses it) over user/bill. */
public class PagedListTest extends StandInTest {

    @Test
    public void loadsPageOneThenPageTwoOnPullUpThenEndFooter() throws Exception {
        login(1);
        // Replacing the bills table leaves exactly these 13 rows for user 1. The test expects 账单13
        // on the first page, and 账单1 only after the second page has loaded.
        server.db.put("bills", new JSONArray());
        for (int i = 1; i <= 13; i++) {
            server.add("bills", "id", new JSONObject().put("uid", 1).put("title", "账单" + i).put("money", "-1.00")
                    .put("time", "2024-01-01 10:00").put("status", "已完成"));
        }
        BillActivity screen = Robolectric.buildActivity(BillActivity.class).setup().get();
        P2RListView list = screen.findViewById(R.id.p2rListView);
        // A page holds 10 of the 13 rows.
        waitFor(() -> list.getDataSize() == 10);
        assertTrue(texts(list).containsAll(List.of("账单13", "-1.00", "2024-01-01 10:00", "已完成")));
        toEnd(list.getListView());
        // While more pages remain, the end-of-list footer must not show.
        assertFalse(texts(list).contains("我是有底线的"));

        pullUp(list.getListView());
        // 10 rows from page one plus 3 from page two gives 13.
        waitFor(() -> list.getDataSize() == 13);
        toEnd(list.getListView());
        assertTrue(texts(list).contains("账单1"));
        assertTrue(texts(list).contains("我是有底线的"));

        list.scrollToTop();
        // Runs the queued scroll work before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("账单13"));
    }

    /** Drags the list to its end, then once more past it. */
    private static void pullUp(ListView listView) {
        drag(toEnd(listView));
    }

    /** Drags the list up until its last row shows; returns the pull-to-refresh view. */
    private static View toEnd(ListView listView) {
        // The pull-to-refresh view wraps the ListView two levels up, and touches must go to it for
        // a pull to register.
        View pull = (View) listView.getParent().getParent();
        // The loop stops after five drags, so a list that cannot reach its last row ends the loop
        // instead of spinning forever.
        for (int i = 0; i < 5 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++) {
            drag(pull);
        }
        return pull;
    }

    private static void drag(View view) {
        long time = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge, so the upward moves stay inside the view.
        int x = view.getWidth() / 2, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // There are ten moves, 20 ms apart, each 35 px higher than the last; the finger ends
            // 350 px up at 200 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 35, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y - 350, 0));
        // Advancing the looper by 500 ms lets the fling, the pull release and any load the drag
        // posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
