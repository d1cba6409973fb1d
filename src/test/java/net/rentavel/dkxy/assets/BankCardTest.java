/*
 * Tests binding and unbinding a bank card for user 1, and the refusals of the bind screen. check
 * fills in the card number and the reserved mobile, then presses the bank field, which makes the
 * screen look up the card's bank. The main test runs the bank list and the bind screen it starts.
 * It then hands the bind screen's result code back to the bank list by hand with receiveResult.
 */
package net.rentavel.dkxy.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.mine.BankActivity;
import net.rentavel.dkxy.ui.mine.BindActivity;

public class BankCardTest extends StandInTest {

    private static void check(BindActivity bind, String card, String mobile) throws Exception {
        ((EditText) bind.findViewById(R.id.card)).setText(card);
        ((EditText) bind.findViewById(R.id.reservedMobile)).setText(mobile);
        settle(1500);
        bind.findViewById(R.id.bank).performClick();
    }

    @Test
    public void bindsCheckedCardAndUnbinds() throws Exception {
        JSONObject user = login(1);
        BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
        bank.findViewById(R.id.add).performClick();
        Intent intent = nextStarted(bank);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        // The ID number arrives already masked on the bind screen, keeping only its first two and
        // last two digits.
        assertTrue(texts(bind.findViewById(R.id.idCard)).contains("42**************34"));
        check(bind, "6222020000000001", "13900000009");
        waitFor(() -> texts(bind.getWindow().getDecorView()).contains("中国工商银行"));
        // After the lookup, the screen shows the card and mobile as typed, but the ID number under
        // another mask that keeps the first three and last four digits.
        assertTrue(texts(bind.getWindow().getDecorView()).containsAll(List.of("6222020000000001", "13900000009", "张三", "420***********1234")));
        bind.findViewById(R.id.submit).performClick();
        waitFor(bind::isFinishing);
        // The record that login returned is the one the server changed, so the bound card shows up
        // in it without a new fetch.
        assertEquals("6222020000000001", user.getString("bankcard"));

        shadowOf(bank).receiveResult(intent, shadowOf(bind).getResultCode(), null);
        // The card row shows three masked groups followed by only the last four digits of the
        // card.
        assertEquals(List.of("中国工商银行", "* * * *   * * * *   * * * *   0001"), texts(bank.findViewById(R.id.cardRow)));
        assertEquals(View.GONE, bank.findViewById(R.id.add).getVisibility());
        bank.findViewById(R.id.cardRow).performClick();
        // Clicking the card row asks for confirmation; once confirmed, bankcard becomes empty and
        // the add button shows again.
        confirm(bank);
        waitFor(() -> bank.findViewById(R.id.add).getVisibility() == View.VISIBLE);
        assertEquals("", user.getString("bankcard"));
    }

    @Test
    public void refusesWrongCards() throws Exception {
        login(1);
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        // An empty reserved mobile is refused with a toast right away, before any lookup, which is
        // why no wait is needed.
        check(bind, "6222020000000001", "");
        assertEquals("请输入预留手机号", ShadowToast.getTextOfLatestToast());
        check(bind, "9999990000000000001", "13900000009");
        // An unsupported card is refused by the server lookup, hence the wait, and the screen
        // never sets an OK result.
        waitFor(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }
}
