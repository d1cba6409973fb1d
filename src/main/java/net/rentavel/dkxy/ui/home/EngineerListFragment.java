/*
 * A list fragment that loads rows from v30/engineer/index with no extra parameters. It fills each
 * JSON row's content, time and image into a recycled item view. Tapping an item opens
 * EngineerDetailActivity with that row's fields. The overrides hand the base class its path,
 * parameters and layouts.
 */
package net.rentavel.dkxy.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseListFragment;
import net.rentavel.comm.pulltorefresh.ViewHolder;
import net.rentavel.dkxy.R;

import org.json.JSONObject;

import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.comm.util.ImageHelper;
import net.rentavel.comm.util.JsonUtil;

import net.rentavel.comm.http.RequestParams;

public class EngineerListFragment extends BaseListFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_engineer_list;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.engineer_item;
    }

    @Override
    public String getApiPath() {
        return "v30/engineer/index";
    }

    @Override
    public RequestParams createParams() {
        // Returns a new empty RequestParams each time, so this fragment sends no filter or extra
        // field.
        return new RequestParams();
    }

    /**
     * Empty, because all per-row setup happens in bindView.
     */
    @Override
    public void initViews(View view) {
    }

    @Override
    public void bindView(ViewHolder itemHolder, JSONObject item, int position) {
        // Every field is read through the JsonUtil getters, so a missing key yields whatever those
        // getters return by default.
        View itemView = itemHolder.getItemView();
        // Id and the other fields are captured as finals so the click lambda opens the row it was
        // bound with, not a later rebind.
        final int articleId = JsonUtil.getInt(item, "id");
        final String content = JsonUtil.getString(item, "content");
        final String video = JsonUtil.getString(item, "video");
        final String created_at = JsonUtil.getString(item, "created_at");
        final String view = JsonUtil.getString(item, "view");

        TextView desc_view = itemView.findViewById(R.id.desc_view);
        desc_view.setText(content);
        TextView time_view = itemView.findViewById(R.id.time_view);
        time_view.setText(created_at);
        // The image comes from the row's video field, with no separate image field. An empty value
        // is left for ImageHelper to handle.
        ImageView image_view = itemView.findViewById(R.id.image_view);
        // Corner radius is 5dp converted to pixels for the current screen density.
        ImageHelper.load(getContext(), image_view, video, DisplayUtil.dp2px(5));

        // Hides the divider only under the last item; the else branch restores it because a
        // recycled view may have had it hidden.
        if (position == getListView().getDataSize() - 1) {
            // For example, with 10 rows position 9 hides the divider and positions 0 to 8 show it.
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        bindClick(itemView, (View v) -> {
             openDetail(content, created_at, video, view, articleId, v);
        });
    }

    /**
     * Every field travels as a String extra except id, which is an int, so the reader must use
     * getIntExtra for it.
     */
    private void openDetail(final String content, final String created_at, final String video, final String view, final int articleId, View v) {
        // Extras keys must match what EngineerDetailActivity reads; the same set is built in
        // HomeFragment.openEngineerDetail.
        Intent intent = new Intent(getContext(), EngineerDetailActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("created_at", created_at);
        intent.putExtra("video", video);
        intent.putExtra("view", view);
        intent.putExtra("id", articleId);
        startActivity(intent);
    }
}
