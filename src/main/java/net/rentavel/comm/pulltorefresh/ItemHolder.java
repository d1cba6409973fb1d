/*
 * Wraps one inflated list row and its child views so adapters can fill rows through chained
 * setters. The holder stores itself as the row's tag, which lets obtain recover it when the list
 * hands back a recycled view. Each setter resolves its child by id through findView, so a found
 * child is searched for in the layout only once per row, and each setter returns the holder so
 * calls can be chained.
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

import net.rentavel.comm.ppgv.PhotoShow;

import org.json.JSONObject;

import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;
import net.rentavel.comm.util.StringUtil;

public class ItemHolder {
    private final SparseArray viewCache;
    private final Context context;
    private final View itemView;
    private int position;

    public ItemHolder(Context context, ViewGroup parent, int layoutResId, int position) {
        this.position = position;
        this.viewCache = new SparseArray();
        this.context = context;
        // Inflates without attaching to parent, since the list attaches the returned row itself.
        // Setting the tag on the next line is what obtain relies on later.
        this.itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        this.itemView.setTag(this);
        StringUtil.setClick(this.itemView, null);
    }

    public static ItemHolder obtain(Context context, View convertView, ViewGroup parent, int layoutResId,
                                    int position) {
        // A non-null convertView must be a row built by this class, because its tag is cast to
        // ItemHolder. The reused holder keeps its cached views and only takes the new position.
        if (convertView == null) {
            return new ItemHolder(context, parent, layoutResId, position);
        }
        ItemHolder holder = (ItemHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    // Child views are looked up once and then served from the cache
    public View findView(int resId) {
        // If an id is not found, null is stored. A null entry looks the same as a miss, so the
        // layout is searched again on every later call for that id.
        View view = (View) viewCache.get(resId);
        if (view != null) {
            return view;
        }
        view = itemView.findViewById(resId);
        viewCache.put(resId, view);
        return view;
    }

    public ItemHolder setImage(int resId, String url) {
        ImageView imageView = (ImageView) findView(resId);
        ImageHelper.loadImage(context, imageView, url);
        return this;
    }

    public ItemHolder setOnClick(int resId, View.OnClickListener listener) {
        StringUtil.setClick(findView(resId), listener);
        return this;
    }

    public ItemHolder setSelected2(int resId, boolean selected) {
        findView(resId).setSelected(selected);
        return this;
    }

    public ItemHolder setText2(int resId, String value) {
        ((TextView) findView(resId)).setText(value);
        return this;
    }

    public ItemHolder setTextAndSelected(int resId, String value, boolean selected) {
        TextView view = (TextView) findView(resId);
        view.setText(value);
        view.setSelected(selected);
        return this;
    }

    public ItemHolder setTextOrHide(int resId, String value) {
        TextView view = (TextView) findView(resId);
        // An empty value hides the view and leaves its old text in place. A non-empty value sets
        // the text and shows the view again, which matters on recycled rows.
        if (StringUtil.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ItemHolder setVisible(int resId, boolean visible) {
        // Hidden views use GONE, so they take no space in the layout.
        findView(resId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemHolder setPhotos(int resId, List photos) {
        PhotoShow photoShow = (PhotoShow) findView(resId);
        List<String> smallPhotos = new ArrayList<>();
        List<String> originalPhotos = new ArrayList<>();
        // Each photo object puts its "sm" and "lg" values into the two lists at the same index, so
        // small and original photos stay paired. A null or empty list clears the view with two
        // empty lists.
        if (photos != null && !photos.isEmpty()) {
            for (JSONObject photo : (List<JSONObject>) photos) {
                smallPhotos.add(JsonUtil.getString(photo, "sm"));
                originalPhotos.add(JsonUtil.getString(photo, "lg"));
            }
        }
        photoShow.setPhotos(smallPhotos, originalPhotos);
        return this;
    }
}
