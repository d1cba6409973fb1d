/*
 * Tests the order region picker, where cities are ticked per province and the result is a map from
 * province name to the ticked city names. The province and city data come from the server's pcd
 * table, which is loaded into JsonKeyIndex before the screen is built. tap clicks a row's selector
 * view when the row has one, or else the row itself, and then pauses briefly so the lists redraw.
 */
package net.rentavel.dkxy.assets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.util.JsonKeyIndex;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.StandInTest;
import net.rentavel.dkxy.ui.mine.OrderRegionActivity;

public class OrderRegionTest extends StandInTest {

    /** Taps the row showing text. */
    private static void tap(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                (row.findViewById(R.id.selectorView) != null ? row.findViewById(R.id.selectorView) : row).performClick();
                settle(100);
                return;
            }
        }
        // Failing with the list's texts shows what was there when the wanted row is missing.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void ticksCitiesOfTheRegionCacheAndReturnsThem() throws Exception {
        List<JSONObject> pcd = new ArrayList<>();
        for (int i = 0; i < server.db.getJSONArray("pcd").length(); i++) pcd.add(server.db.getJSONArray("pcd").getJSONObject(i));
        // The index is loaded before the screen is built, because both lists are expected to be
        // filled right after setup.
        JsonKeyIndex.load(pcd);
        HashMap<String, List<String>> selected = new HashMap<>(Map.of("广东省", new ArrayList<>(List.of("深圳市"))));
        OrderRegionActivity region = Robolectric.buildActivity(OrderRegionActivity.class, new Intent().putExtra("selected", selected)).setup().get();
        ViewGroup provinces = region.findViewById(R.id.province), cities = region.findViewById(R.id.city_recycler);
        settle(100);
        // A province with ticked cities shows their count in parentheses, here 1 from the passed
        // selection. The first province is open, with its cities listed.
        assertEquals(List.of("湖北省", "广东省(1)"), texts(provinces));
        assertEquals(List.of("武汉市", "宜昌市"), texts(cities));

        tap(cities, "武汉市");
        // The tap names the province with its count because rows are matched on their full shown
        // text.
        tap(provinces, "广东省(1)");
        assertEquals(List.of("湖北省(1)", "广东省(1)"), texts(provinces));
        assertEquals(List.of("广州市", "深圳市"), texts(cities));
        assertEquals(true, cities.getChildAt(1).findViewById(R.id.check).isSelected());
        // Unticking the only city of a province drops its count, and the submitted result then
        // leaves that province out.
        tap(cities, "深圳市");
        assertEquals(List.of("湖北省(1)", "广东省"), texts(provinces));

        region.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        assertEquals(Map.of("湖北省", List.of("武汉市")), shadowOf(region).getResultIntent().getSerializableExtra("selected"));
    }
}
