/*
 * Holds one inflated list row plus a per-id cache of its child views, and offers chained setters
 * that adapters use to fill the row. obtain inflates a new holder when there is no recycled view;
 * otherwise it reads the holder stored in the recycled view's tag and updates its position.
 * findView searches for an id once and caches the result, so later setters on that id skip the
 * tree search.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;
import net.rentavel.comm.ppgv.PhotoShow;

import org.json.JSONObject;

public class ViewHolder {
	private final SparseArray<View> views;
	private final View itemView;
	private final Context context;
	private int position;

	public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		this.context = context;
		// With attachToRoot false the list, not the inflater, adds the row; parent only supplies
		// the layout params.
		this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// obtain reads this tag back, so any convertView has to come from this class with the same
		// layout.
		this.itemView.setTag(this);
		StringUtil.setClick(this.itemView, null);
	}

	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (null == convertView) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.position = position;
			return holder;
		}
	}

	public View getItemView() {
		return itemView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// A null entry is not remembered as missing, so an id absent from the row is searched
		// again on every call.
		View v = this.views.get(viewId);
		if (v == null) {
			v = itemView.findViewById(viewId);
			this.views.put(viewId, v);
		}
		// Unchecked cast: asking for the wrong view type throws ClassCastException where the
		// caller assigns the result.
		return (T) v;
	}

	public ViewHolder setImage(int viewId, String url) {
		ImageView iv= this.findView(viewId);
		ImageHelper.loadImage(this.context, iv, url);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId,
                                         View.OnClickListener listener) {
		StringUtil.setClick(this.findView(viewId), listener);
		return this;
	}

	public ViewHolder setSelected2(int viewId, boolean selected) {
		View v = this.findView(viewId);
		v.setSelected(selected);
		return this;
	}

	public ViewHolder setText2(int viewId, String text) {
		TextView tv = this.findView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextAndSelected(int viewId, String text, boolean selected) {
		TextView tv = this.findView(viewId);
		tv.setText(text);
		tv.setSelected(selected);
		return this;
	}
	
	public ViewHolder setTextOrHide(int viewId, String text) {
		TextView tv = this.findView(viewId);
		if (!StringUtil.isEmpty(text)) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		} else {
			// Empty text hides the view and leaves its old text in place.
			tv.setVisibility(View.GONE);
		}
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View v = this.findView(viewId);
		int visibility ;
		if (visible) {
			visibility = View.VISIBLE ;
		} else {
			// GONE rather than INVISIBLE, so a hidden view frees its space.
			visibility = View.GONE ;
		}
		v.setVisibility(visibility);
		return this;
	}

	public ViewHolder setPhotos(int viewId, List<JSONObject> photos) {
		PhotoShow photoShow = this.findView(viewId);
		List<String> urlPhoto = new ArrayList<>();
		List<String> urlPhotoBig = new ArrayList<>();
		// Null or empty input still calls setPhotos, with two empty lists.
		if(null != photos && !photos.isEmpty()) {
			for (JSONObject photo : photos) {
				// Both lists grow together, so index i in each refers to the same photo.
				urlPhoto.add(JsonUtil.getString(photo, "sm"));
				urlPhotoBig.add(JsonUtil.getString(photo, "lg"));
			}
		}
		photoShow.setPhotos(urlPhoto, urlPhotoBig);
		return this;
	}
}
