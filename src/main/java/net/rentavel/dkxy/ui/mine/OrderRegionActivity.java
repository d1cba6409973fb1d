/*
 * Lets the user pick cities grouped by province and hands the picks back to the calling screen.
 * The shared state is a map from a province name to a list of chosen city values, and both
 * adapters are given it again after every change. Tapping a province switches the city list's
 * category. Checking or unchecking a city edits the list stored under that current category.
 * Submit returns the map with RESULT_OK, and clear empties it.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.JsonKeyIndex;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

public class OrderRegionActivity extends BaseActivity {
    private ChoiceListAdapter cityAdapter;
    private View submitButton;
    private SelectorAdapter provinceAdapter;
    private RecyclerView provinceList;
    private RecyclerView cityList;
    /**
     * Keys are category names taken from cityAdapter.getCategory() and values are Lists of city
     * values; onCreate may replace this instance with the map passed in by the caller.
     */
    private HashMap selectedMap = new HashMap();

    private void returnSelection() {
        // Uses the same "selected" key that onCreate reads, so a caller can pass the returned map
        // back in to reopen the screen with earlier picks.
        setResult(RESULT_OK, new Intent().putExtra("selected", this.selectedMap));
        finish();
    }

    private void onClearClick(View view) {
        resetSelection();
    }

    private void onSubmitClick(View view) {
        returnSelection();
    }

    private void onProvinceSelected(String value) {
        this.cityAdapter.setCategory(value);
    }

    private void resetSelection() {
        // Clears in place, then pushes the now-empty map to both adapters so the counts and checks
        // refresh.
        this.selectedMap.clear();
        this.provinceAdapter.setCounts(this.selectedMap);
        this.cityAdapter.setSelections(this.selectedMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parttimer_region);
        this.provinceList = findViewById(R.id.province);
        this.cityList = findViewById(R.id.city_recycler);
        this.submitButton = findViewById(R.id.btn_submit);
        bindClick(findViewById(R.id.btn_clear), v -> onClearClick(v));
        bindClick(this.submitButton, v -> onSubmitClick(v));
        this.provinceList.setLayoutManager(new LinearLayoutManager(this));
        this.provinceAdapter = new SelectorAdapter();
        provinceAdapter.setListener(value -> onProvinceSelected(value));
        this.provinceList.setAdapter(this.provinceAdapter);
        this.cityList.setLayoutManager(new LinearLayoutManager(this));
        this.cityAdapter = new ChoiceListAdapter();
        // Starts on the first key from JsonKeyIndex when it has any, otherwise on a fixed fallback
        // category.
        cityAdapter.setCategory(JsonKeyIndex.hasKeys() ? JsonKeyIndex.getKeys().get(0) : "北京");
        this.cityAdapter.setListener(new ChoiceListAdapter.OnChoiceListener() {
            @Override
            public void onSelected(String value) {
                String province = OrderRegionActivity.this.cityAdapter.getCategory();
                List selected = (List) OrderRegionActivity.this.selectedMap.get(province);
                // A province with no picks yet gets a fresh list; for example, selecting A under P
                // with an empty map gives {P=[A]}.
                if (selected == null) {
                    selected = new ArrayList();
                }
                selected.add(value);
                OrderRegionActivity.this.selectedMap.put(province, selected);
                OrderRegionActivity.this.provinceAdapter.setCounts(OrderRegionActivity.this.selectedMap);
                OrderRegionActivity.this.cityAdapter.setSelections(OrderRegionActivity.this.selectedMap);
            }

            @Override
            public void onDeselected(String value) {
                String province = OrderRegionActivity.this.cityAdapter.getCategory();
                List selected = (List) OrderRegionActivity.this.selectedMap.get(province);
                if (selected == null) {
                    selected = new ArrayList();
                }
                selected.remove(value);
                // Dropping the last city removes the province key, so {P=[A]} minus A becomes {}
                // and the map never keeps empty lists.
                if (selected.isEmpty()) {
                    OrderRegionActivity.this.selectedMap.remove(province);
                } else {
                    OrderRegionActivity.this.selectedMap.put(province, selected);
                }
                OrderRegionActivity.this.provinceAdapter.setCounts(OrderRegionActivity.this.selectedMap);
                OrderRegionActivity.this.cityAdapter.setSelections(OrderRegionActivity.this.selectedMap);
            }
        });
        this.cityList.setAdapter(this.cityAdapter);
        // The caller may pass a "selected" HashMap. A missing extra starts with an empty map.
        HashMap selected = (HashMap) getIntent().getSerializableExtra("selected");
        // The listeners read the field on each call, so swapping the map here after they are set
        // still takes effect for them.
        this.selectedMap = selected == null ? new HashMap() : selected;
        this.provinceAdapter.setCounts(this.selectedMap);
        this.cityAdapter.setSelections(this.selectedMap);
    }
}
