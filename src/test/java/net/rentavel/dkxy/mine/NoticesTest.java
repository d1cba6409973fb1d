/*
 * Checks the notice list screen, which has a project tab (type 1) and an other tab (type 0). The
 * tab dots follow the stored new-notice counts, each tab loads only once shown, and icon1 marks
 * the other notices read. tab finds a tab's fragment by its "type" argument, and texts reads what
 * that tab shows, giving an empty list until it exists. unread counts the rows whose view_point
 * dot is visible.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import net.rentavel.comm.pager.Pager;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.mine.NoticeListActivity;
import net.rentavel.dkxy.ui.mine.NoticeListFragment;

public class NoticesTest extends MineTest {

    private static NoticeListFragment tab(NoticeListActivity notices, int type) {
        for (Fragment fragment : notices.getSupportFragmentManager().getFragments()) {
            // Fragments are matched on their "type" argument, not their position, so the lookup
            // works whatever order the pager adds them in.
            if (fragment instanceof NoticeListFragment && fragment.getArguments().getInt("type") == type) {
                return (NoticeListFragment) fragment;
            }
        }
        return null;
    }

    /** Texts shown by the notice tab of the type (1 project, 0 other). */
    private static List<String> texts(NoticeListActivity notices, int type) {
        NoticeListFragment tab = tab(notices, type);
        // A tab that is not created yet, or has no view, gives an empty list instead of failing,
        // so waits can poll it before it loads.
        return tab == null || tab.getView() == null ? List.of() : texts(tab.getView());
    }

    /** Rows of the tab that show the unread dot. */
    private static int unread(NoticeListActivity notices, int type) {
        ListView list = tab(notices, type).getListView().getListView();
        int count = 0;
        // Counts only the rows currently laid out as children, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.view_point);
            if (dot != null && dot.getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    private static boolean shown(NoticeListActivity notices, int id) {
        return notices.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsLoadAndMarkRead() throws Exception {
        login("token-user1");
        // the counts the account tab stored from user/index
        CacheStore.setNewNoticeCountProject(app(), 1);
        CacheStore.setNewNoticeCountOther(app(), 1);
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        assertTrue(shown(notices, R.id.icon1) && shown(notices, R.id.dot1) && shown(notices, R.id.dot2));
        waitFor(() -> texts(notices, 1).contains("您报名的项目已开工"));
        // The other tab has not loaded while the project tab is showing.
        assertFalse(texts(notices, 0).contains("平台服务规则已更新"));

        ((Pager) notices.findViewById(R.id.pagers)).setCurrentTab(1);
        waitFor(() -> texts(notices, 0).contains("平台服务规则已更新"));
        assertTrue(texts(notices, 0).contains("欢迎加入"));
        assertEquals(1, unread(notices, 0));

        // icon1 marks only the other notices read. Notice 4 becomes read while notice 1 stays
        // unread, and dot2 hides while dot1 stays.
        click(notices, R.id.icon1);
        waitFor(() -> "其他消息全部已读".equals(toast()));
        assertEquals(1, server.find("notices", "id", 4).getInt("isread"));
        assertEquals(0, server.find("notices", "id", 1).getInt("isread"));
        assertTrue(shown(notices, R.id.dot1) && !shown(notices, R.id.dot2) && shown(notices, R.id.icon1));
        // The remaining count is the project tab's 1.
        assertEquals(1, CacheStore.getNewNoticeCount(notices));
        // The tab reloads and its row loses the unread dot.
        waitFor(() -> unread(notices, 0) == 0 && texts(notices, 0).contains("平台服务规则已更新"));
    }
}
