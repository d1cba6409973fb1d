/*
 * Array adapter of JSON objects whose rows are built by the PagedDataSource. getView inflates or
 * reuses a ViewHolder for the source's layout, and bindView fills it with the item at that
 * position.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

public class JsonListAdapter extends ArrayAdapter<JSONObject> {
	private final int layoutRes;
	private final PagedDataSource callback;
	private final Context context;

	JsonListAdapter(Context context, int layoutRes, PagedDataSource callback) {
		super(context, layoutRes);
		this.layoutRes = layoutRes;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(this.context, convertView, parent, this.layoutRes, position);
		// bindView runs for new and recycled rows alike, so it has to reset every view it changes.
		this.callback.bindView(holder, this.getItem(position), position);
		return holder.getItemView();
	}
}
