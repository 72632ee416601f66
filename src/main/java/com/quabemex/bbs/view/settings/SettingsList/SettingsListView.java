/*
 * A vertical container that builds a RecyclerView in code and wraps SettingsListAdapter. It
 * exposes adding rows and updating their values by id. Clicks travel from the row holder to the
 * adapter, then to this view, and on to the listener set by the page fragment.
 */
package com.quabemex.bbs.view.settings.SettingsList;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SettingsListView extends LinearLayout implements SettingsListAdapter.Listener{

    private SettingsListAdapter mAdapter;
    private Listener mListener;

    public SettingsListView(Context context) {
        super(context);
        // The adapter must exist before initView, which attaches it to the list and registers this
        // view as its listener.
        mAdapter = new SettingsListAdapter();
        initView();
    }

    public SettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new SettingsListAdapter();
        initView();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void initView() {
        setOrientation(VERTICAL);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        mAdapter.setListener(this);

        // The RecyclerView is the only child of this layout.
        addView(list);
    }

    public void updateItemValue(String itemId, String value){
        mAdapter.updateItemValue(itemId, value);
    }

    public void addItem(SettingsItem item) {
        mAdapter.addItem(item);
    }


    @Override
    public void onItemClick(SettingsItem item) {
        if (mListener != null) {
            mListener.onItemClick(item);
        }
    }




    public interface Listener{
        void onItemClick(SettingsListView.SettingsItem item);
    }

    /**
     * One row, made of a fixed id used for lookup and equality, a display name, and a mutable
     * value text. An empty value hides the value field.
     */
    public static class SettingsItem{
        private String mId;
        private String mName;
        private String mValue;

        public SettingsItem(String id, String name) {
            // Starts with an empty value, which stays hidden until updateItemValue sets one.
            this(id, name, "");
        }

        public SettingsItem(String id, String name, String value){
            mId = id;
            mName = name;
            mValue = value;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            this.mValue = value;
        }

        @Override
        public boolean equals(Object obj) {
            // Only the id is compared, so name and value are ignored. addItem relies on this to
            // reject duplicates.
            return obj instanceof SettingsItem && ((SettingsItem) obj).getId().equals(getId());
        }

        @Override
        public String toString() {
            // Returns the id, which makes click log lines readable.
            return getId();
        }
    }

}
