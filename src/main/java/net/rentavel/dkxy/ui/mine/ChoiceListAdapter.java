/*
 * RecyclerView adapter that shows the sub-keys of one category as checkable rows. Setting a
 * category loads its items from JsonKeyIndex, and a row shows as checked when its title is in the
 * list that the selections map holds for that category. Tapping a row changes no state here; it
 * reports onSelected or onDeselected to the listener, so the caller must update the map and call
 * setSelections to redraw.
 */
package net.rentavel.dkxy.ui.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.rentavel.dkxy.R;

import app.util.JsonKeyIndex;

public class ChoiceListAdapter extends RecyclerView.Adapter {
    private List items = new ArrayList();
    /**
     * Maps a category name to the list of titles selected in it.
     */
    private HashMap selections = new HashMap();

    private String category;
    private ChoiceListAdapter.OnChoiceListener listener;

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChoiceListAdapter.ChoiceViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ChoiceViewHolder holder, int position) {
        String title = (String) items.get(position);
        String currentCategory = getCategory();
        // With no category, the row gets no text, icon state or click listener.
        if (currentCategory == null) return;
        List selectedTitles = (List) selections.get(currentCategory);
        // A category missing from the map counts as having nothing selected.
        if (selectedTitles == null) selectedTitles = new ArrayList();

        //显示选择项名称
        holder.getTitleView().setText(title);
        //显示是否选中
        boolean isSelected = selectedTitles.contains(title);
        holder.getCheckIcon().setSelected(isSelected);

        //点击事件
        holder.getItemView().setOnClickListener((v) -> onItemClick(holder, title, v));
    }

    private void onItemClick(ChoiceViewHolder holder, String title, View v) {
        // The choice follows the icon state set at bind time, so a row bound as checked reports
        // onDeselected.
        if (holder.getCheckIcon().isSelected()) {
            if (listener != null) listener.onDeselected(title);
        } else {
            if (listener != null) listener.onSelected(title);
        }
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
        // Replaces the row list with the new category's sub-keys, so every row is redrawn.
        items = JsonKeyIndex.getSubKeysFor(category);
        notifyDataSetChanged();
    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public void setSelections(HashMap selections) {
        // Keeps the caller's map itself, so later changes to it show after the next refresh.
        this.selections = selections;
        notifyDataSetChanged();
    }

    public interface OnChoiceListener {
        void onSelected(String title);
        void onDeselected(String title);
    }

    /**
     * Looks up the title and check views once per row view, so binding does not search the layout
     * again.
     */
    public static class ChoiceViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView checkIcon;
        private final View itemView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.checkIcon = itemView.findViewById(R.id.check);
        }

        public ImageView getCheckIcon() {
            return checkIcon;
        }

        public View getItemView() {
            return itemView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
