/*
 * Checks the order detail screen for order 1: its texts, the picture preview, the document pages
 * and the buttons that start each job screen with the order id. It then adds a worklog for today
 * on the stub server and delivers the job screen's result, so the detail reloads and passes
 * RESULT_OK up. The clock button moves from clocking in to clocking out and, once both times are
 * set, starts nothing.
 */
package net.rentavel.dkxy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import net.rentavel.comm.web.WebActivity;
import net.rentavel.comm.zoom.PictureScanActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.order.AddJoinActivity;
import net.rentavel.dkxy.ui.order.DelJoinActivity;
import net.rentavel.dkxy.ui.order.DetailActivity;
import net.rentavel.dkxy.ui.order.FinishActivity;
import net.rentavel.dkxy.ui.order.WorkinActivity;
import net.rentavel.dkxy.ui.order.WorklogActivity;

public class OrderDetailTest extends OrderTest {

    @Test
    public void showsOrderOpensItsJobsAndReloadsOnResult() throws Exception {
        login(1);
        DetailActivity activity = open(DetailActivity.class, 1);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "光谷园区空调安装") != null);
        assertTrue(texts(root).containsAll(List.of("进行中", "今日未打卡", "DK20240501001", "中央空调 5台", "5台室内机安装及调试",
                "到场后先上工打卡", "完工后上传客户签字的完工单", "已选参与者(0)", "0小时", "上工打卡")));
        activity.findViewById(R.id.pic1).performClick();
        Intent preview = nextStarted(activity);
        assertEquals(PictureScanActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the full url: the server base followed by the relative "files/1".
        assertEquals(server.baseUrl() + "files/1", preview.getStringExtra("image_path"));
        // Clicking the tips expands them, so the last tip's text is shown a second time.
        activity.findViewById(R.id.tips).performClick();
        assertEquals(2, Collections.frequency(texts(root), "完工后上传客户签字的完工单"));

        for (int doc : new int[]{R.id.agreement, R.id.payRules}) {
            activity.findViewById(doc).performClick();
            Intent web = nextStarted(activity);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // The document pages get a relative url with a type query, not a full one.
            assertTrue(web.getStringExtra("url").startsWith("common/docs?type="));
        }
        // buttons and screens are paired by index; the last pair is the clock button, so work ends
        // up holding the intent used to deliver results below.
        int[] buttons = {R.id.orderLog, R.id.sheet, R.id.add, R.id.del, R.id.work};
        Class<?>[] screens = {WorklogActivity.class, FinishActivity.class, AddJoinActivity.class, DelJoinActivity.class, WorkinActivity.class};
        Intent work = null;
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            work = nextStarted(activity);
            assertEquals(screens[i].getName(), work.getComponent().getClassName());
            assertEquals(1, work.getIntExtra("id", 0));
        }
        // clocked in meanwhile: the result reloads the detail and is passed on
        JSONObject log = server.add("worklogs", "id", new JSONObject().put("oid", 1).put("uid", 1).put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("intime", "08:00").put("outtime", ""));
        shadowOf(activity).receiveResult(work, Activity.RESULT_OK, null);
        waitFor(() -> find(root, "下工打卡") != null);
        assertTrue(texts(root).contains("今日已上工"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // clocked out too: nothing left to clock today, the button opens nothing
        log.put("outtime", "17:00");
        // The record returned by server.add was changed in place, so this reload sees the
        // clock-out time.
        shadowOf(activity).receiveResult(work, Activity.RESULT_OK, null);
        waitFor(() -> find(root, "今日已下工") != null);
        activity.findViewById(R.id.work).performClick();
        // With both times set, the button starts no screen and its label returns to the clock-in
        // text.
        assertEquals(null, nextStarted(activity));
        assertTrue(texts(root).contains("上工打卡"));
    }
}
