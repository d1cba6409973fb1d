/*
 * Shows a server-loaded list of skill or profession tags and lets the user toggle them, then
 * returns the chosen tags to the caller. onCreate reads the tag type and any earlier selection
 * from the intent, then loadTags requests the list. onTagsLoaded hands the result to showTags,
 * which builds one view per tag through createTagView. Clicks update the shared selectedTags map,
 * which done returns as the "selectTags" result.
 */
package net.rentavel.dkxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.HashMap;
import java.util.List;

import net.rentavel.comm.http.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.JsonUtil;

import org.json.JSONObject;

public class CertTagActivity extends BaseActivity
{
	/**
	 * Keys are Long tag ids and values are tag names.
	 */
	HashMap selectedTags = new HashMap();

	Integer tagType;

	private FlexboxLayout tagsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cert_tag);
		bindClick(findViewById(R.id.backBar), view -> onBackClick(view));
		bindClick(findViewById(R.id.doneBar), view -> onDoneClick(view));

		TextView tagHint = findViewById(R.id.tagHint);
		tagsLayout = findViewById(R.id.flowLayout);
		TextView titleText = findViewById(R.id.titleText);

		tagType = getIntExtra("type");
		// Type 0 skips the title, the selection and the request, so the layout stays empty and
		// done only goes back.
		if (tagType == 0)
			return;

		if (tagType == 1) {
			titleText.setText("技能标签");
			tagHint.setText("点击添加技能标签");
		} else if (tagType == 2) {
			titleText.setText("职业标签");
			tagHint.setText("点击添加职业标签");
		}

		// Replaces the default empty map with the caller's selection, when one is passed.
		HashMap selectTags = (HashMap) getIntent().getSerializableExtra("selectTags");
		// Marking views as selected depends on this map, so it must be set before loadTags builds
		// the views.
		if (selectTags != null) selectedTags = selectTags;
		loadTags();
	}

	/** 创建单个标签 View（含选中 toggle 点击）。 */
	private View createTagView(JSONObject tag)
	{
		long tagId = JsonUtil.getLong(tag, "id");
		String tagName = JsonUtil.getString(tag, "name");
		TextView tagView = new TextView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagView.setLayoutParams(layoutParams);
		tagView.setBackgroundResource(R.drawable.rounded_su_blue);
		int paddingHorizontal = DisplayUtil.dp2px(16.0f);
		int paddingVertical = DisplayUtil.dp2px(8.0f);
		tagView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		tagView.setTextColor(getResources().getColorStateList(R.color.tag_state_color_selected));
		tagView.setTextSize(14f);
		tagView.setTag(tagId);
		tagView.setText(tagName);
		tagView.setGravity(Gravity.CENTER);
		// containsKey boxes tagId to Long, so only Long keys from a passed-in map mark a view as
		// selected.
		tagView.setSelected(selectedTags.containsKey(tagId));
		tagView.setOnClickListener(view -> toggleTag(tagId, tagName, view));
		return tagView;
	}

	/** 返回 RESULT_OK + 选中的标签（id -> name）；type 为 0 时直接返回。 */
	private void done()
	{
		if (tagType == 0) {
			onBackPressed();
			return;
		}

		// The same map, with Long id keys and name values, is returned whole, including tags
		// chosen before this screen opened.
		setResult(RESULT_OK, new Intent().putExtra("selectTags", selectedTags));
		finish();
	}

	private void loadTags()
	{
		showLoading();

		RequestParams params = new RequestParams();
		// Any type other than 1, such as 2 or 3, requests profession tags, but only 1 and 2 get a
		// title and hint.
		String path = tagType == 1 ? "v30/user/skillTags" : "v30/user/professionTags";
		requestWithObjectCallback(path, params, (errno, errmsg, body) -> onTagsLoaded(errno, errmsg, body));
	}

	/**
	 * 标签加载结果：成功时按返回的 tags 重绘标签列表。
	 */
	private void onTagsLoaded(int errno, String errmsg, JSONObject body)
	{
		hideLoading();

		// On failure the method returns early, so any tag views already shown stay as they are.
		if (errno != succCode || body == null) {
			showToastMessage(errmsg, "数据加载失败");
			return;
		}

		dismissAllDialogs();
		List tagsJson = JsonUtil.getObjectList(body, "tags");
		showTags(tagsJson);
	}

	private void onBackClick(View view)
	{
		onBackPressed();
	}

	private void onDoneClick(View view)
	{
		done();
	}

	/** 全量重绘标签列表。 */
	private void showTags(List tags)
	{
		// Clearing first means a repeated load replaces the list instead of adding a second copy.
		tagsLayout.removeAllViews();
		for (JSONObject tag : (List<JSONObject>) tags)
			tagsLayout.addView(createTagView(tag));
	}

	/**
	 * 切换选中：选中 put，反选 remove。
	 */
	private void toggleTag(long tagId, String tagName, View view)
	{
		// The view's selected flag and the map entry change together, so the two stay in step.
		if (view.isSelected()) {
			view.setSelected(false);
			selectedTags.remove(tagId);
		} else {
			view.setSelected(true);
			selectedTags.put(tagId, tagName);
		}
	}
}
