package net.rentavel.dkxy.assets;

import static net.rentavel.dkxy.assets.AssetsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.mine.BillActivity;

public class BillTest extends StandInTest {

    @Test
    public void pagesBillsNewestFirst() throws Exception {
        login(1);
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        waitFor(() -> bills.getListView2().getDataSize() == 10);
        assertTrue(texts(bills.getListView2()).containsAll(List.of("工单结算 DK20240412001", "+112.00", "2024-04-12 18:00", "已到账")));
        List<JSONObject> page2 = new ArrayList<>();
        bills.requestPage(2, page2::addAll);
        waitFor(() -> page2.size() == 2);
        assertEquals("工单结算 DK20240401001", page2.get(1).getString("title"));
    }
}
