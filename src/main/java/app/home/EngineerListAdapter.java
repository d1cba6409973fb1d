package app.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.rentavel.comm.base.BaseRefreshFragment;
import net.rentavel.comm.pulltorefresh.ItemHolder;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.home.EngineerDetailActivity;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.JsonUtils;

public class EngineerListAdapter extends BaseRefreshFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_engineer_list;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.engineer_item;
    }

    @Override
    public String getApiPath() {
        return "v30/engineer/index";
    }

    @Override
    public void bindItem(ItemHolder itemHolder, JSONObject ret, int position) {
        View itemView = itemHolder.getItemView();
        // Id and the other fields are captured as finals so the click lambda opens the row it was
        // bound with, not a later rebind.
        final int articleId = JsonUtils.getInt(ret, "id");
        final String content = JsonUtils.getString(ret, "content");
        final String video = JsonUtils.getString(ret, "video");
        final String created_at = JsonUtils.getString(ret, "created_at");
        final String view = JsonUtils.getString(ret, "view");

        TextView desc_view = itemView.findViewById(R.id.desc_view);
        desc_view.setText(content);
        TextView time_view = itemView.findViewById(R.id.time_view);
        time_view.setText(created_at);
        ImageView image_view = itemView.findViewById(R.id.image_view);
        // Corner radius is 5dp converted to pixels for the current screen density.
        ImageLoader.loadRoundImage(getContext(), image_view, video, AppUtils.dp2px(5));

        // Hides the divider only under the last item; the else branch restores it because a
        // recycled view may have had it hidden.
        if (position == getListView().getDataSize() - 1) {
            itemView.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        setClickListener(itemView, (View v) -> {
             openDetail(content, created_at, video, view, articleId, v);
        });
    }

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
