/*
 * Checks the consent prompts. On a fresh login screen, agreeing stores consent and keeps the
 * screen open. On home with a stored user, refusing closes it and stores nothing. On the privacy
 * screen, the test checks its two agreement texts, their links, the disagree and confirm flow, and
 * the agree button's RESULT_OK. linkUrls clicks every link in a text and collects the url extra of
 * each page it opens, so texts on different screens can be compared.
 */
package net.rentavel.dkxy.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.front.LoginActivity;
import net.rentavel.dkxy.ui.front.PrivacyActivity;

public class PrivacyTest extends StandInTest {

    @Test
    public void loginAsksConsentAndAgreeingStoresIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No agreement is stored, so the login screen opens with the consent dialog showing.
        View agree = login.findViewById(R.id.tv_dialog_positive);
        assertTrue(agree.isShown());
        assertTrue(texts(login.getWindow().getDecorView()).contains("感谢您信任并使用示例应用！"));
        agree.performClick();
        assertTrue(CacheStore.isAgreed(login));
        assertFalse(agree.isShown());
        assertFalse(login.isFinishing());
    }

    @Test
    public void homeAsksConsentAndRefusingCloses() throws Exception {
        // A user is stored so that home opens directly; no agreement is stored, so home asks for
        // consent.
        CacheStore.setUserInfo(RuntimeEnvironment.getApplication(), new JSONObject().put("uid", 1).put("token", "token-user1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_dialog_negative).performClick();
        assertTrue(home.isFinishing());
        assertFalse(CacheStore.isAgreed(home));
    }

    @Test
    public void privacyScreenButtonsAndLinks() throws Exception {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // its links open the pages the login screen's agreement text opens
        List<String> urls = linkUrls(privacy, R.id.title_text);
        assertEquals(urls, linkUrls(privacy, R.id.ua_link_text));
        assertEquals(linkUrls(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_agreement), urls);
        // The links open user agreement first, then privacy policy, in the same order in all three
        // texts.
        assertEquals(List.of("common/docs?type=userAgreement", "common/docs?type=privacyPolicy"), urls);

        // disagree asks again: agreeing there keeps the screen, refusing closes it
        privacy.findViewById(R.id.pp_disagree_button).performClick();
        privacy.findViewById(R.id.tv_dialog_positive).performClick();
        assertFalse(privacy.isFinishing());
        privacy.findViewById(R.id.pp_disagree_button).performClick();
        privacy.findViewById(R.id.tv_dialog_negative).performClick();
        assertTrue(privacy.isFinishing());

        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The agree button finishes the screen with RESULT_OK.
        again.findViewById(R.id.pp_protocol_button).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** Clicks each link of the text and returns the urls of the pages it opens. */
    private static List<String> linkUrls(Activity activity, int textId) {
        TextView text = activity.findViewById(textId);
        List<String> urls = new ArrayList<>();
        // Each ClickableSpan is clicked in the order getSpans returns them, and every click must
        // start a page carrying a url extra.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(text);
            Intent page = nextStarted(activity);
            urls.add(page.getStringExtra("url"));
        }
        return urls;
    }
}
