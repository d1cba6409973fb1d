/*
 * Checks the assets screen of a logged-in user: the balance, name and card status it shows, and
 * which of its buttons open another screen, show a toast or do nothing. clickRow is shared with
 * other test classes and walks a view tree to click list rows. open builds the screen and waits
 * until its content is shown. The test changes the user record that login returned, then feeds
 * activity results back to the screen to drive each reload.
 */
package net.rentavel.dkxy.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.mine.AssetsActivity;
import net.rentavel.dkxy.ui.mine.BankActivity;
import net.rentavel.dkxy.ui.mine.BillActivity;
import net.rentavel.dkxy.ui.mine.WithdrawActivity;

public class AssetsTest extends StandInTest {

    /** Clicks the row of a shown list that shows text. */
    static void clickRow(View view, String text) {
        // Hidden subtrees are skipped entirely, so rows of a list that is not shown are never
        // clicked.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view counts as a row only when its parent is a ListView and one of the texts under it
        // equals the given text exactly, since contains is called on the list of texts.
        if (view.getParent() instanceof ListView && texts(view).contains(text)) view.performClick();
        // The loop condition tests for ViewGroup on each pass, so a leaf view ends the recursion
        // without a separate check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickRow(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static AssetsActivity open() {
        AssetsActivity assets = Robolectric.buildActivity(AssetsActivity.class).setup().get();
        // The content turning visible is taken as the sign that the asset data has loaded; checks
        // made before that would see empty texts.
        waitFor(() -> assets.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return assets;
    }

    @Test
    public void showsAssetsAndOpensScreensWhenAllowed() throws Exception {
        JSONObject user = login(1);
        AssetsActivity assets = open();
        assertTrue(texts(assets.getWindow().getDecorView()).containsAll(java.util.List.of("￥120.00", "张三", "未绑卡")));
        assets.findViewById(R.id.bills).performClick();
        assertEquals(BillActivity.class.getName(), started(assets));
        assets.findViewById(R.id.cert).performClick();
        // For this user the certification row starts nothing, so started yields null.
        assertNull(started(assets));
        assets.findViewById(R.id.confirm).performClick();
        // Withdrawing is refused with a toast while no card is bound.
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
        assets.findViewById(R.id.bank).performClick();
        Intent bank = nextStarted(assets);
        assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());

        // the bank screen binds a card and returns: the screen reloads and withdraw opens
        user.put("bankcard", "6222020000000000001").put("bankname", "中国工商银行");
        // The cache is written directly because the bank screen is never run. receiveResult then
        // makes the screen reload even though the result code is RESULT_CANCELED.
        CacheStore.setUserInfo(assets, server.userInfo(user));
        shadowOf(assets).receiveResult(bank, Activity.RESULT_CANCELED, null);
        waitFor(() -> !texts(assets.getWindow().getDecorView()).contains("未绑卡"));
        settle(1500);
        assets.findViewById(R.id.confirm).performClick();
        Intent withdraw = nextStarted(assets);
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());

        // a withdrawal of all the money returns OK: the screen reloads and withdraw no longer opens
        user.put("money", "0.00");
        shadowOf(assets).receiveResult(withdraw, Activity.RESULT_OK, null);
        waitFor(() -> "￥0.00".equals(((TextView) assets.findViewById(R.id.money)).getText().toString()));
        settle(1500);
        assets.findViewById(R.id.confirm).performClick();
        // With a zero balance, the withdraw button shows a toast instead of starting a screen.
        assertEquals("暂无可提现金额", ShadowToast.getTextOfLatestToast());
    }
}
