/*
 * Tests real-name certification and the screens that depend on it: the assets screen, the project
 * hall of the home screen and the tag picker. submit fills in the name and ID number, clears
 * earlier toasts and presses the certify button. The first test certifies user 2 and checks both
 * the cached user info and the server record. It then hands the result back to the assets screen
 * and expects a project to open from the hall. The tag test passes the chosen tags in and reads
 * the new choice back from the result intent.
 */
package net.rentavel.dkxy.assets;

import static net.rentavel.dkxy.assets.AssetsTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.data.CacheStore;
import net.rentavel.dkxy.ui.HomeActivity;
import net.rentavel.dkxy.ui.mine.AssetsActivity;
import net.rentavel.dkxy.ui.mine.CertActivity;
import net.rentavel.dkxy.ui.mine.CertTagActivity;
import net.rentavel.dkxy.ui.home.DetailActivity;

public class CertTest extends StandInTest {

    private static void submit(CertActivity cert, String name, String idNumber) throws Exception {
        ((EditText) cert.findViewById(R.id.name)).setText(name);
        ((EditText) cert.findViewById(R.id.idNumber)).setText(idNumber);
        settle(1500);
        // Without the reset, a toast left over from an earlier submit could satisfy the next check
        // or waitFor at once.
        ShadowToast.reset();
        cert.findViewById(R.id.cert).performClick();
    }

    @Test
    public void certifiesAndAssetsFollow() throws Exception {
        login(2);
        AssetsActivity assets = Robolectric.buildActivity(AssetsActivity.class).setup().get();
        assets.findViewById(R.id.bank).performClick();
        // Binding a card is refused with a toast until the user is certified.
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assets.findViewById(R.id.cert).performClick();
        Intent intent = nextStarted(assets);
        CertActivity cert = Robolectric.buildActivity(CertActivity.class, intent).setup().get();
        submit(cert, "李四", "420111199202021234");
        waitFor(cert::isFinishing);
        // The certified flag is read from the cache as the string "1", so the screen has stored
        // the new state locally by the time it finishes.
        assertEquals("1", CacheStore.getUserInfo(cert).getString("namecert"));
        assertEquals("420111199202021234", server.find("users", "uid", 2).getString("idcard"));
        shadowOf(assets).receiveResult(intent, shadowOf(cert).getResultCode(), null);
        waitFor(() -> texts(assets.findViewById(R.id.cert)).contains("李四"));
        // Once the user is certified, the row shows the name and hides its arrow, and clicking it
        // starts nothing.
        assertEquals(View.GONE, assets.findViewById(R.id.arrow).getVisibility());
        settle(1500);
        assets.findViewById(R.id.cert).performClick();
        assertNull(nextStarted(assets));

        // the project hall opens a project now
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 1 holds the project hall; its list loads from the server, so the row is waited for
        // before clickRow.
        home.setPage(1);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("光谷园区空调安装"));
        clickRow(home.getWindow().getDecorView(), "光谷园区空调安装");
        assertEquals(DetailActivity.class.getName(), started(home));
    }

    @Test
    public void refusesEmptyAndTakenIdNumbers() throws Exception {
        // The server record is set to uncertified before login, so the cached user info starts
        // with namecert "0", which the last assert expects to be unchanged.
        server.find("users", "uid", 2).put("namecert", "0");
        login(2);
        CertActivity cert = Robolectric.buildActivity(CertActivity.class).setup().get();
        submit(cert, "王五", "");
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // An ID number already certified is refused by the server; the screen stays open and the
        // cache keeps namecert at "0".
        submit(cert, "王五", "420111199001011234");
        waitFor(() -> "该身份证已被认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cert.isFinishing());
        assertEquals("0", CacheStore.getUserInfo(cert).getString("namecert"));
    }

    @Test
    public void certTagsLoadByTypeAndReturnTheChosen() throws Exception {
        login(1);
        // The extra is a serializable map from tag id to tag name, and it marks tag 1 as already
        // chosen, which is why the first tag starts out selected.
        HashMap<Long, String> chosen = new HashMap<>(Map.of(1L, "空调安装"));
        CertTagActivity tags = Robolectric.buildActivity(CertTagActivity.class,
                new Intent().putExtra("type", 1).putExtra("selectTags", chosen)).setup().get();
        ViewGroup flow = tags.findViewById(R.id.flowLayout);
        // Tags of type 1 load from the server, three of them here, shown in the order asserted
        // below.
        waitFor(() -> flow.getChildCount() == 3);
        assertEquals(java.util.List.of("空调安装", "电梯维保", "弱电布线"), texts(flow));
        assertTrue(flow.getChildAt(0).isSelected());
        // Clicking the already chosen first tag deselects it and clicking the second selects it,
        // so the result holds only id 2.
        flow.getChildAt(0).performClick();
        flow.getChildAt(1).performClick();
        tags.findViewById(R.id.doneBar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertEquals(Map.of(2L, "电梯维保"), shadowOf(tags).getResultIntent().getSerializableExtra("selectTags"));
    }
}
