/*
 * Contract for a pull-to-refresh list: binding rows, the row layout, refreshing and loading pages.
 */
package net.rentavel.comm.pulltorefresh;

import org.json.JSONObject;

public interface PullAdapterCallback {
    void bindItem(ItemHolder holder, JSONObject item, int position);

    int getItemLayoutId();

    void refresh();

    boolean loadData(int page, DataCallback callback);
}
