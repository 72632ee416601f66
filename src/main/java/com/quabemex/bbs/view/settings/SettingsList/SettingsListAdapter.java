/*
 * Holds the rows of one settings list in insertion order and binds each to a
 * SettingsListViewHolder. Rows are looked up by id for value updates. A row click is passed to the
 * single listener, which SettingsListView sets to itself.
 */
package com.quabemex.bbs.view.settings.SettingsList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class SettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * List order is display order, and addItem keeps the ids unique.
     */
    private final List<SettingsListView.SettingsItem> mItems = new ArrayList<>();
    private Listener mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsListViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsListViewHolder viewHolder = (SettingsListViewHolder) holder;
        final SettingsListView.SettingsItem item = mItems.get(position);

        viewHolder.setItem(item);

        // Set on every bind because holders are reused for other positions. Capturing item ties
        // the click to the row just bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsListAdapter.this.onItemClick(item);
            }
        });
    }

    private void onItemClick(SettingsListView.SettingsItem item) {
        // Clicks that arrive before a listener is set are dropped.
        if (mListener != null) {
            mListener.onItemClick(item);
        }
    }

    interface Listener {
        void onItemClick(SettingsListView.SettingsItem item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    void addItem(SettingsListView.SettingsItem item){
        // Items are equal by id, so a second item with the same id but another name still throws.
        // This method does not notify the adapter, so rows are added before the list is first
        // shown, as initSettingsList does.
        if (mItems.contains(item)) throw new RuntimeException("Duplicate item!");
        mItems.add(item);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public void updateItemValue(String itemId, String value){
        SettingsListView.SettingsItem item = getItemById(itemId);

        if (item == null) throw new RuntimeException("Bad item id!");

        item.setValue(value);

        // The value is changed in place on the stored item, then every row is rebound.
        notifyDataSetChanged();
    }

    public SettingsListView.SettingsItem getItemById(String id) {
        // Linear scan that returns the first item with a matching id, or null.
        for (SettingsListView.SettingsItem item : mItems){
            if (item.getId().equals(id)){
                return item;
            }
        }
        return null;
    }
}
