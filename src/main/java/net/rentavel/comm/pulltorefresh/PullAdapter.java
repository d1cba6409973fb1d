/*
 * Array adapter whose rows are built through ItemHolder and filled by a PullAdapterCallback. Every
 * item is cast to JSONObject when its row is bound.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

public class PullAdapter extends ArrayAdapter {
    private final PullAdapterCallback callback;
    private final Context context;
    private final int layoutId;

    PullAdapter(Context context, int layoutId, PullAdapterCallback callback) {
        super(context, layoutId);
        this.layoutId = layoutId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row's holder when there is one. The callback then writes this
        // position's item into that holder before the row view is returned.
        ItemHolder holder = ItemHolder.obtain(context, convertView, parent, layoutId, position);
        callback.bindItem(holder, (JSONObject) getItem(position), position);
        return holder.getItemView();
    }
}
