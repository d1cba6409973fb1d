/*
 * Shows one selectable row per key from JsonKeyIndex.getKeys() and marks the row at selectedIndex
 * as selected. A click stores that row's position, redraws every row so only it is marked, then
 * passes its key to the registered listener. setCounts supplies a map from key to list, whose size
 * is appended to each title, and also redraws all rows.
 */
package net.rentavel.dkxy.ui.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.rentavel.dkxy.R;

import app.util.JsonKeyIndex;

import java.util.HashMap;
import java.util.List;

public class SelectorAdapter extends RecyclerView.Adapter {

    public interface OnSelectListener {
        void onSelect(String key);
    }

    public static class SelectorHolder extends RecyclerView.ViewHolder {
        private final View selectorView;
        private final TextView titleView;

        public SelectorHolder(View itemView) {
            super(itemView);
            this.selectorView = itemView.findViewById(R.id.selectorView);
            this.titleView = itemView.findViewById(R.id.menuTitle);
        }

        public View getSelectorView() {
            return selectorView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Starts at 0, so the first key shows as selected before any click.
     */
    private int selectedIndex = 0;
    private final List items = JsonKeyIndex.getKeys();
    private HashMap counts = new HashMap();
    private OnSelectListener listener;

    private void onItemClicked(SelectorHolder holder, String key, View view) {
        // Read from the holder when the click happens, so it reflects the row's position at that
        // moment rather than when it was bound.
        this.selectedIndex = holder.getAdapterPosition();
        // A full refresh is needed so the previously selected row is rebound and loses its
        // selected state.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelect(key);
        }
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setCounts(HashMap counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((SelectorHolder) viewHolder, position);
    }

    public void bindItem(SelectorHolder holder, int position) {
        String key = (String) items.get(position);
        boolean selected = false;
        List list;
        // For example, key "A" mapped to a list of 3 entries shows "A(3)"; a missing key or a null
        // value shows just "A".
        if (counts.containsKey(key) && (list = (List) counts.get(key)) != null) {
            holder.getTitleView().setText(String.format("%s(%d)", key, list.size()));
        } else {
            holder.getTitleView().setText(key);
        }
        holder.getTitleView().setSelected(selectedIndex == position);
        View selectorView = holder.getSelectorView();
        if (selectedIndex == position) {
            selected = true;
        }
        selectorView.setSelected(selected);
        // The listener is set again on each bind so that it captures the key of the row now shown
        // in this recycled holder.
        holder.getSelectorView().setOnClickListener(view -> onItemClicked(holder, key, view));
    }

    @Override
    public SelectorHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectorHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selector, viewGroup, false));
    }
}
