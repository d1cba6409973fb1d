/*
 * Checks the sign-in screen, the invite page with WeChat sharing, and the invite list. text reads
 * a TextView by id. As in the WeChat binding test, the share test pauses the invite screen and
 * lets WXEntryActivity take WeChat's answer. It then resumes the screen, after which the share is
 * reported done and recorded on the server.
 */
package net.rentavel.dkxy.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.mine.InviteActivity;
import net.rentavel.dkxy.ui.mine.InviteListActivity;
import net.rentavel.dkxy.ui.mine.SigninActivity;
import net.rentavel.dkxy.wxapi.WXEntryActivity;

public class SigninInviteTest extends MineTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signinShowsTheDayAndOpensInvite() throws Exception {
        login("token-user1");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        waitFor(() -> signin.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        // Opening the screen signs in, and the toast reports the 5 points.
        assertEquals("签到成功，积分+5", toast());
        // The date row shows today's date from the device clock in yyyy-MM-dd, so it matches the
        // day the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(signin, R.id.dateView));
        assertFalse(text(signin, R.id.wordsView).isEmpty());
        assertEquals("待完成", text(signin, R.id.statusText));
        click(signin, R.id.inviteRow);
        assertEquals(InviteActivity.class.getName(), nextStarted(signin).getComponent().getClassName());
    }

    @Test
    public void inviteSharedThroughWeChat() throws Exception {
        login("token-user1");
        installWeChat();
        ActivityController<InviteActivity> controller = Robolectric.buildActivity(InviteActivity.class).setup();
        InviteActivity invite = controller.get();
        WebView page = invite.findViewById(R.id.wv);
        // The web view loads the server's invite page with the login token in the query.
        assertEquals(server.baseUrl() + "dkapi/user/invite?token=token-user1", shadowOf(page).getLastLoadedUrl());
        View share = invite.findViewById(R.id.btn_submit);
        // The test waits until the share button has a click listener, since a click before that
        // would do nothing.
        waitFor(() -> share.hasOnClickListeners());
        share.performClick();
        assertEquals("推荐象与电咖", text(invite, R.id.tv_share_title));
        click(invite, R.id.ll_wx_friend);
        Intent toWeChat = nextStarted(invite);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The share's title and description reach WeChat as extras of the intent.
        assertEquals("张工邀请你加入", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("注册即可接单，完成工单赚取收入", toWeChat.getStringExtra("_wxobject_description"));

        // WeChat reports the share done to WXEntryActivity, then the invite screen resumes
        controller.pause();
        // it finishes in onCreate, so Android runs no more of its lifecycle
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(new SendMessageToWX.Resp())).create().get().isFinishing());
        controller.resume();
        // The toast and RESULT_OK appear after the resume, not while the answer is handled.
        assertEquals("分享成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // The server records the share under key 1.
        waitFor(() -> server.mine.shares.containsKey(1));
    }

    @Test
    public void inviteListPagesAndShowsNoData() throws Exception {
        login("token-user1");
        InviteListActivity list = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        // The list masks the middle four digits of each mobile.
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("139****0004"));
        assertTrue(texts(list.getWindow().getDecorView()).contains("138****0003"));
        assertFalse(list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);

        // user2 has no invites, so its list shows the nodata view.
        login("token-user2");
        InviteListActivity none = Robolectric.buildActivity(InviteListActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }
}
