/*
 * Shows a ranking that compares last year with the current year in two columns. onCreate puts the
 * device's calendar years in the headers and requests "v30/index/top10". onRankingLoaded swaps in
 * the server's year labels and cut-off time, then pairs the "last" and "current" lists by index
 * into rows. fillListLayout lays out those rows with item_top10 and bindRankRow, and a side with
 * no entry is hidden.
 */
package net.rentavel.dkxy.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

import org.json.JSONException;
import org.json.JSONObject;

import net.rentavel.comm.util.JsonUtil;

import net.rentavel.comm.http.RequestParams;

public class Top10Activity extends BaseActivity {

	private LinearLayout rankContainer;
	private TextView noticeText;
	private TextView lastYearText;
	private TextView currentYearText;

	/**
	 * Pairs entries by index into rows the length of the longer list; with 3 last and 5 current
	 * entries, rows 3 and 4 hold only current keys.
	 */
	private void populateRanking(List<JSONObject> last, List<JSONObject> current) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();

		int len = Math.max(last.size(), current.size());
		for (int i = 0; i < len; i++) {
			JSONObject row = new JSONObject();

			// A shorter list adds no keys to later rows, so bindRankRow reads an empty name for
			// that side.
			if (last.size() > i) {
				JSONObject lastEntry = last.get(i);

				row.put("lastName", JsonUtil.getString(lastEntry, "idname"));
				row.put("lastFee", JsonUtil.getString(lastEntry, "total_fee"));
			}

			if (current.size() > i) {
				JSONObject currentEntry = current.get(i);
				row.put("currentName", JsonUtil.getString(currentEntry, "idname"));
				row.put("currentFee", JsonUtil.getString(currentEntry, "total_fee"));
			}

			rows.add(row);
		}
		fillListLayout(rankContainer, R.layout.item_top10, rows, Top10Activity::bindRankRow);
	}

	/**
	 * A side whose name is missing or empty is made INVISIBLE rather than GONE, so it keeps its
	 * space and the other column stays aligned.
	 */
	private static void bindRankRow(View layout, JSONObject data) {
		String lastName = JsonUtil.getString(data, "lastName");
		if (lastName != null && !lastName.isEmpty()) {
			((TextView) layout.findViewById(R.id.last_name)).setText(lastName);
			((TextView) layout.findViewById(R.id.last_fee)).setText(JsonUtil.getString(data, "lastFee"));
		} else {
			layout.findViewById(R.id.left_data).setVisibility(View.INVISIBLE);
		}

		String currentName = JsonUtil.getString(data, "currentName");
		if (currentName != null && !currentName.isEmpty()) {
			((TextView) layout.findViewById(R.id.current_name)).setText(currentName);
			((TextView) layout.findViewById(R.id.current_fee)).setText(JsonUtil.getString(data, "currentFee"));
		} else {

			layout.findViewById(R.id.right_data).setVisibility(View.INVISIBLE);
		}
	}

	private void onRankingLoaded(int code, String msg, JSONObject ranking) {
		hideLoading();

		// Loading is hidden before this check, and on failure the calendar-year headers and an
		// empty list remain.
		if (code != succCode) {
			showToastMessage(msg, "数据异常");
			return;
		}

		noticeText.setText("以上数据截至" + JsonUtil.getString(ranking, "time"));
		lastYearText.setText(JsonUtil.getString(ranking, "lastYear"));
		currentYearText.setText(JsonUtil.getString(ranking, "currentYear"));

		try {
			// A JSONException while building rows is swallowed, and the list is then not filled.
			populateRanking(JsonUtil.getObjectList(ranking, "last"), JsonUtil.getObjectList(ranking, "current"));
		} catch (JSONException e) {
			// ignore
		}
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void loadRanking() {
		RequestParams params = new RequestParams();

		// The loading indicator stays up until onRankingLoaded runs.
		showLoading();
		requestWithObjectCallback("v30/index/top10", params, this::onRankingLoaded);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top10);

		View backButton = findViewById(R.id.back);
		bindClick(backButton, this::onBackClick);

		lastYearText = findViewById(R.id.last_year);
		currentYearText = findViewById(R.id.current_year);
		noticeText = findViewById(R.id.notice);
		rankContainer = findViewById(R.id.rank_list);

		// These year labels are placeholders until the server's lastYear and currentYear arrive.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		lastYearText.setText(String.valueOf(year - 1));
		currentYearText.setText(String.valueOf(year));

		loadRanking();
	}

}
