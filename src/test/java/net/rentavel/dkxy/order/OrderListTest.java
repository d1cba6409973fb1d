/*
 * Checks the order list screen opened with type 1: each tab page lists only its own orders, and a
 * row of the all-orders tab opens the detail for that order's id. The pages are child fragments of
 * the order fragment inside a pager. The one now shown is found by its resumed state.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.rentavel.comm.pager.Pager;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.OrderActivity;

public class OrderListTest extends OrderTest {

    /** Texts of the tab's list now shown (the resumed page). */
    static List<String> shownList(FragmentManager manager) {
        // The page the pager shows is taken as the resumed one; null comes back before any page is
        // resumed, which the waits below treat as not ready.
        for (Fragment page : manager.getFragments()) {
            if (page.isResumed()) return texts(page.getView());
        }
        return null;
    }

    @Test
    public void tabsPageTheirOrdersAndOpenDetail() throws Exception {
        login(1);
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app(), OrderActivity.class).putExtra("type", 1)).setup().get();
        FragmentManager pages = activity.getSupportFragmentManager().findFragmentById(R.id.order_fragment).getChildFragmentManager();
        Pager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> shownList(pages) != null && shownList(pages).contains("光谷园区空调安装"));
        // The type extra 1 selects the second page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shownList(pages).contains("今日未打卡"));
        assertTrue(!shownList(pages).contains("天河商场电梯维保"));

        find(activity.findViewById(R.id.tab), "结算中").performClick();
        waitFor(() -> shownList(pages).contains("天河商场电梯维保"));
        assertTrue(shownList(pages).contains("不打卡"));
        assertTrue(!shownList(pages).contains("光谷园区空调安装"));

        find(activity.findViewById(R.id.tab), "全部").performClick();
        waitFor(() -> shownList(pages).containsAll(List.of("光谷园区空调巡检", "已完成", "天河商场电梯维保")));
        // row climbs from the matched title to its list row, whose click must start the detail for
        // order 3.
        row(activity.getWindow().getDecorView(), "光谷园区空调巡检").performClick();
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));
    }
}
