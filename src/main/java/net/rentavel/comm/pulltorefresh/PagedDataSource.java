package net.rentavel.comm.pulltorefresh;

import org.json.JSONObject;

public interface PagedDataSource {
    // a false return skips the load-start callback in P2RListView.refresh()
    boolean requestPage(int pageIndex, PageResultCallback callback);
    int getLayoutRes();
    void bindView(ViewHolder holder, JSONObject jsonObject, int pos);
    /**
     * Called after every page result, including empty ones.
     */
    void onDataChanged();
}
