/*
 * Combines a contact list, a letter side bar and a floating section header into one view. setData
 * turns each JSON object into a ContactItem through the label provider, takes its section from the
 * first letter of the converter's output, sorts the rows and refills the list the adapter already
 * holds, then decides whether the side bar shows. Scrolling updates the header and side bar
 * highlight; touching the side bar jumps the list, and suppressScrollUpdate keeps that jump from
 * moving the highlight until the list is touched.
 */
package net.rentavel.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A composite view that renders a contact list grouped by initial letter, with a sticky section header,
 * a side index bar and optional checkbox rendering.
 */
public class ContactView extends RelativeLayout {
	/**
	 * Shared with the adapter by reference; it is only cleared and refilled, never reassigned, so
	 * the adapter sees the current rows.
	 */
	private final List<ContactItem> items = new ArrayList<>();
	private final PinyinConverter converter = PinyinConverter.getInstance();
	private final ContactComparator itemComparator = new ContactComparator();
	private final SectionTitleComparator sectionComparator = new SectionTitleComparator();
	private ContactAdapter adapter;
	private SideBar sideBar;
	private boolean showCheckbox = false;
	private boolean hideSide;
	private TextView sectionHeader;
	private OnContactClickListener clickListener;
	/**
	 * Set by a side bar jump and cleared by the next list touch; while set, scrolling leaves the
	 * side bar highlight alone.
	 */
	private boolean suppressScrollUpdate = false;

	/**
	 * Creates a contact view using the supplied context and attributes.
	 */
	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Callback invoked when a contact item is selected.
	 */
	public interface OnContactClickListener {
		/**
		 * Receives the selected contact payload.
		 */
		void onContactSelected(JSONObject selectedJson);
	}

	/**
	 * Provider used to resolve the display label for every contact object.
	 */
	public interface LabelProvider {
		/**
		 * Returns the display label.
		 */
		String getLabel(JSONObject json);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.contact_view, this, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContactView);
		showCheckbox = typedArray.getBoolean(R.styleable.ContactView_showCheckbox, false);
		String footerText = typedArray.getString(R.styleable.ContactView_footerText);
		hideSide = typedArray.getBoolean(R.styleable.ContactView_hideSide, false);
		// All attributes are read before recycling, since a recycled TypedArray must not be used
		// again.
		typedArray.recycle();

		adapter = new ContactAdapter(context, items, showCheckbox);
		ListView listView = findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		if (footerText != null && !footerText.trim().isEmpty()) {
			View footerView = LayoutInflater.from(context).inflate(R.layout.footer, listView, false);
			TextView footer = footerView.findViewById(R.id.tv_people);
			footer.setText(footerText);
			listView.addFooterView(footerView);
		}
		sideBar = findViewById(R.id.sidrbar);
		if (hideSide) {
			sideBar.setVisibility(View.GONE);
		}
		TextView dialogAlphabet = findViewById(R.id.dialog);
		sideBar.setTextView(dialogAlphabet);
		sectionHeader = findViewById(R.id.a);
		sideBar.setOnTouchingLetterChangedListener(s -> scrollToSection(listView, s));
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
		listView.setOnTouchListener((v, event) -> onListTouch(v, event));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if (sectionHeader == null) {
						return;
					}
					if (items.isEmpty()) {
						return;
					}
					int sectionHeight = sectionHeader.getHeight();
					if (sectionHeight <= 0) {
						return;
					}
					String section = items.get(firstVisibleItem).getSection();
					sectionHeader.setText(section);
					if (!suppressScrollUpdate) {
						sideBar.setCurrentLetter(section);
					}
					int topMargin = 0;
					// The second visible child can push the header: when it starts a section, the
					// header moves up by the overlap. E.g. header height 40 and child top 25 give
					// topMargin 25 - 40 = -15, sliding it up 15 pixels; otherwise the margin stays
					// 0.
					View childView = view.getChildAt(1);
					if (childView != null) {
						int toRemove = childView.findViewById(R.id.catalog).getVisibility() == View.VISIBLE ? sectionHeight : 0;
						if (childView.getTop() < toRemove) {
							topMargin = childView.getTop() - toRemove;
						}
					}
					LayoutParams layoutParams = (LayoutParams) sectionHeader.getLayoutParams();
					layoutParams.topMargin = topMargin;
					sectionHeader.setLayoutParams(layoutParams);
				}catch (Exception ignored){

				}
			}
		});
	}

	private void scrollToSection(ListView listView, String firstChar) {
		// The label's first character is passed as its code; -1 means no row has that section, so
		// the list stays put.
		int index = adapter.getPositionForSection(firstChar.charAt(0));
		if (index == -1) {
			return;
		}
		// The scroll this jump triggers still updates the header text but keeps the highlight the
		// user chose.
		suppressScrollUpdate = true;
		sectionHeader.setText(firstChar);
		listView.setSelection(index);
	}

	private void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			ContactItem item = items.get(position);
			// In checkbox mode a row whose "checkable" is 0 is ignored, listener included;
			// otherwise its selection toggles and the rows redraw before the listener gets the
			// JSON.
			if (showCheckbox) {
				int checkable;
				try {
					checkable = item.getJson().getInt("checkable");
				}catch (Exception e){
					checkable = 1;
				}
				if (checkable == 0) {
					return;
				}
				item.setSelected(!item.isSelected());
				adapter.notifyDataSetChanged();
			}
			if (clickListener != null) {
				clickListener.onContactSelected(item.getJson());
			}
		}catch (Exception e){

		}
	}

	private boolean onListTouch(View v, MotionEvent event) {
		suppressScrollUpdate = false;
		return false;
	}

	private List<ContactItem> buildItems(List<JSONObject> input, LabelProvider labelProvider) {
		// Null or empty input gives null, which setData handles as an empty list.
		if (input == null || input.isEmpty()) {
			return null;
		}
		List<ContactItem> items = new ArrayList<>();
		for (JSONObject object : input) {
			if (object == null) {
				continue;
			}
			String name = labelProvider.getLabel(object);
			if (name == null || name.trim().length() == 0) {
				continue;
			}
			ContactItem item = new ContactItem();
			item.setName(name);
			item.setJson(object);
			String pinyin = converter.convert(name);
			// Only the first character of the converter's output counts: output starting with "w"
			// gives W, while a digit or other non A-Z character gives "#".
			String section = pinyin.substring(0, 1).toUpperCase();
			if (section.matches("[A-Z]")) {
				section = section.toUpperCase();
			} else {
				section = "#";
			}
			item.setSection(section);
			items.add(item);
		}
		// Sorting keeps each section contiguous, which the adapter's header and section lookup
		// depend on.
		Collections.sort(items, itemComparator);
		return items;
	}

	/**
	 * Replaces the current dataset and sets the click listener.
	 */
	public void setData(List<JSONObject> input, LabelProvider labelProvider, OnContactClickListener clickListener) {
		List<ContactItem> data = buildItems(input, labelProvider);
		items.clear();
		// The header stays hidden unless at least one row exists, then starts with the first row's
		// section.
		sectionHeader.setVisibility(GONE);
		List<String> sections = new ArrayList<>();
		if (data != null && !data.isEmpty()) {
			String current = data.get(0).getSection();
			sectionHeader.setText(current);
			sectionHeader.setVisibility(VISIBLE);
			items.addAll(data);
			for (ContactItem item : items) {
				String section = item.getSection();
				if (!sections.contains(section)) {
					sections.add(section);
				}
			}
		}
		adapter.notifyDataSetChanged();
		this.clickListener = clickListener;
		// The side bar needs at least two sections and more than 8 rows: 9 rows in A and B show
		// it, 8 rows do not, and hideSide still keeps it hidden.
		if (sections.size() > 1 && items.size() > 8) {
			Collections.sort(sections, sectionComparator);
			sideBar.setSections(sections);
			if (!hideSide) {
				sideBar.setVisibility(VISIBLE);
			}
		} else {
			sideBar.setVisibility(GONE);
		}
	}

}
