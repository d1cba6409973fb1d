/*
 * Checks the about screen and the feedback screen in Robolectric. Each test logs in a user from
 * the test server, builds the activity and clicks views by id. It then reads the intents the
 * screen started, the toasts it showed and the feedback the server stored. The about test reads
 * each started intent right after its own click, so every assertion sees the intent of that click
 * and not an earlier one. The feedback tests cover the checks made before sending, and the draft
 * that is kept after leaving a filled-in form.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.mine.AboutActivity;
import net.rentavel.dkxy.ui.mine.FeedbackActivity;

public class AboutFeedbackTest extends MineTest {

    @Test
    public void aboutShowsVersionAndOpensPages() throws Exception {
        login("token-user1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(DisplayUtil.getVersionName(about), ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about, R.id.logo);
        assertEquals(Intent.ACTION_VIEW, nextStarted(about).getAction());
        click(about, R.id.phone);
        // The phone row asks first; the dial intent is started only after confirm answers that
        // dialog.
        confirm(about);
        assertEquals("tel:051900000000", nextStarted(about).getData().toString());
        click(about, R.id.agree);
        assertEquals("common/docs?type=userAgreement", nextStarted(about).getStringExtra("url"));
        click(about, R.id.privacy);
        Intent privacy = nextStarted(about);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("common/docs?type=privacyPolicy", privacy.getStringExtra("url"));
    }

    @Test
    public void feedbackSentAfterChecks() throws Exception {
        login("token-user1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with no type chosen gives the first toast, and sending with a type but no text
        // gives the second. Only with both filled in does the feedback go out.
        click(feedback, R.id.btn_ok);
        assertEquals("请选择问题类型", toast());
        click(feedback, R.id.f1);
        settle(1500);
        click(feedback, R.id.btn_ok);
        assertEquals("请具体说一说你的问题", toast());
        ((EditText) feedback.findViewById(R.id.input)).setText("打卡定位不准");
        settle(1500);
        click(feedback, R.id.btn_ok);
        // The screen finishes once the send succeeds, so waiting for that puts the toast and
        // server checks after the reply.
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", toast());
        // The last stored feedback row is this test's own; choosing f1 is sent as type 2.
        List<JSONObject> sent = server.list("feedback");
        assertEquals(2, sent.get(sent.size() - 1).getInt("type"));
        assertEquals("打卡定位不准", sent.get(sent.size() - 1).getString("content"));
    }

    @Test
    public void backWithContentAsksAndKeepsDraft() throws Exception {
        login("token-user1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback, R.id.f2);
        ((EditText) feedback.findViewById(R.id.input)).setText("草稿内容");
        // Going back with a type chosen and text typed shows the keep-draft dialog instead of
        // leaving at once.
        feedback.onBackPressed();
        assertTrue(texts(feedback.getWindow().getDecorView()).contains("是否保留此次编辑"));
        confirm(feedback);
        // Runs the main looper's pending tasks, so the finish that follows the confirm has
        // happened before it is checked.
        shadowOf(feedback.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());

        // A fresh feedback screen restores both the typed text and the selected type.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("草稿内容", ((EditText) again.findViewById(R.id.input)).getText().toString());
        assertTrue(again.findViewById(R.id.f2).isSelected());
    }
}
