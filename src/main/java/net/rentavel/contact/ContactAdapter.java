/*
 * Binds ContactItem rows to inflated views, showing each row's name, selection state, avatar and,
 * on the first row of a section only, the section label. Section lookups use character codes: a
 * row maps to the code of its section's first character, and the first row whose section starts
 * with that code is the section start. The list is kept by reference, so changes to it need
 * notifyDataSetChanged.
 */
package net.rentavel.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import net.rentavel.comm.util.ImageHelper;

/**
 * List adapter that renders sectioned contact rows and optional checkbox indicators.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private List<ContactItem> items;
	/**
	 * Fixed for the adapter's lifetime, so the indicator visibility is set once per inflated view
	 * and not again on reuse.
	 */
	private final boolean showCheckbox;

	static final class ViewHolder {
		TextView catalog;
		TextView title;
		View radio;
		ImageView avatar;
	}

	/**
	 * Creates the adapter.
	 */
	public ContactAdapter(Context context, List<ContactItem> items, boolean showCheckbox) {
		this.context = context;
		this.items = items;
		this.showCheckbox = showCheckbox;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans from the top, so sorted rows give the first row of the section; e.g. code 66
		// matches the first row whose section starts with B, and no match returns -1.
		for (int i = 0; i < getCount(); i++) {
			ContactItem item = items.get(i);
			String section = item.getSection();
			char firstChar = section.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		ContactItem item = items.get(position);
		// Gives the first character's code, e.g. "K" gives 75, which getPositionForSection takes
		// back as its section index.
		return item.getSection().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem contactItem = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
			holder.title = convertView.findViewById(R.id.title);
			holder.catalog = convertView.findViewById(R.id.catalog);
			holder.radio = convertView.findViewById(R.id.radio);
			holder.radio.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
			holder.avatar = convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Section header visibility.
		int sectionStart = getPositionForSection(getSectionForPosition(position));
		// Reused views must hide the label again, since only the section's first row shows it.
		if (position == sectionStart) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(contactItem.getSection());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		// Main label and selection state.
		holder.title.setText(contactItem.getName());
		holder.radio.setSelected(contactItem.isSelected());
		// Selectable-only rendering.
		if (showCheckbox) {
			int checkable;
			try{
				// A missing or non-integer "checkable" falls back to 1, so only an explicit 0 dims
				// the title to 30% opacity.
				checkable = contactItem.getJson().getInt("checkable");
			}catch (Exception e){
				checkable = 1;
			}
			holder.title.setAlpha(checkable==0?0.3f:1);
		}
		// Avatar loading when the payload contains one.
		try {
			// A missing "avatar" key loads nothing, which clears a recycled row's old avatar.
			ImageHelper.loadImage(context, holder.avatar, contactItem.getJson().optString("avatar"));
		}catch (Exception ignored){

		}
		return convertView;
	}

}
