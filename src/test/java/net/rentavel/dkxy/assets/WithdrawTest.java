/*
 * Tests the withdraw screen for user 1 with a bound card and a balance of 120.00. open writes both
 * values into the server record before the screen loads, then waits for the loaded content. type
 * sets the amount and returns the hint the screen derives from it, so each call checks one rule:
 * the minimum, the maximum, two decimals or the fee. The first test also opens the quota log and
 * submits. The second lowers the balance on the server after the screen has loaded, so the refusal
 * comes from the server.
 */
package net.rentavel.dkxy.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.mine.QuotaActivity;
import net.rentavel.dkxy.ui.mine.WithdrawActivity;

public class WithdrawTest extends StandInTest {

    private static WithdrawActivity open() throws Exception {
        login(1).put("bankcard", "6222020000000001").put("money", "120.00");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitFor(() -> withdraw.findViewById(R.id.loading_content).getVisibility() == View.VISIBLE);
        return withdraw;
    }

    private static String type(WithdrawActivity withdraw, String amount) {
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText(amount);
        return ((TextView) withdraw.findViewById(R.id.text_hint)).getText().toString();
    }

    @Test
    public void checksAmountShowsFeeAndWithdraws() throws Exception {
        WithdrawActivity withdraw = open();
        assertTrue(texts(withdraw.getWindow().getDecorView()).containsAll(List.of("50.00", "可提现余额￥120.00", "本月还可提现3次")));
        // 9.99 is under the minimum of 10, and 120.01 is one cent over the 120.00 balance.
        assertEquals("金额小于￥10，无法提现", type(withdraw, "9.99"));
        assertEquals("超出可提现额度", type(withdraw, "120.01"));
        // A third decimal is cut off rather than rounded: 12.345 becomes 12.34.
        type(withdraw, "12.345");
        assertEquals("12.34", ((EditText) withdraw.findViewById(R.id.et_amount)).getText().toString());
        // For 100, the free quotas of 30 and 20 are used first. The remaining 50 is charged 1%,
        // which gives a fee of 0.5 and 99.5 received.
        assertEquals("实际到账￥99.5，已扣除手续费￥0.5（费率1%）", type(withdraw, "100"));
        assertEquals(List.of("免费汇款（邀请额度）", "￥30", "免费汇款（工单额度）", "￥20", "普通汇款：张三（￥50×99%）", "￥49.5"),
                texts(withdraw.findViewById(R.id.account_list)));

        // the quota log: the free quota rows of withdraw/index as header, then withdraw/quotalog
        withdraw.findViewById(R.id.button_quota).performClick();
        QuotaActivity quota = Robolectric.buildActivity(QuotaActivity.class, nextStarted(withdraw)).setup().get();
        waitFor(() -> quota.getListView().getDataSize() == 2);
        assertTrue(texts(quota.getListView()).containsAll(List.of("邀请额度", "提现时优先使用，免手续费", "30.00", "工单额度",
                "完成工单 DK20240501001", "20.00", "2024-05-02 18:00", "工单奖励")));

        withdraw.findViewById(R.id.button_submit).performClick();
        assertTrue(texts(withdraw.getWindow().getDecorView()).contains("提现手续费￥0.5"));
        confirm(withdraw);
        waitFor(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // The balance drops by the full amount, 120.00 - 100 = 20.00, so the fee lies inside the
        // 100 rather than on top of it.
        assertEquals("20.00", server.find("users", "uid", 1).getString("money"));
        JSONObject bill = server.find("bills", "id", 13);
        // The bill for this withdrawal stores the amount as negative and the fee with two decimals
        // in its title.
        assertEquals("-100.00", bill.getString("money"));
        assertEquals("提现（手续费￥0.50）", bill.getString("title"));
    }

    @Test
    public void refusesSumAboveTheBalanceOnTheServer() throws Exception {
        WithdrawActivity withdraw = open();
        type(withdraw, "100");
        // The balance is lowered after the screen has read 120.00, so the screen's own check
        // passes and only the server refuses; the screen stays open.
        server.find("users", "uid", 1).put("money", "80.00");
        withdraw.findViewById(R.id.button_submit).performClick();
        confirm(withdraw);
        waitFor(() -> "金额已超过可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
    }
}
