/*
 * Displays one settings row as a name text and an optional value text, both taken from the row
 * layout.
 */
package com.quabemex.bbs.view.settings.SettingsList;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;

class SettingsListViewHolder extends RecyclerView.ViewHolder{
    private final TextView mNameField;
    private final TextView mValueField;

    public SettingsListViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_item_layout, parent, false));
        mNameField = (TextView) itemView.findViewById(R.id.settings_item_name);
        mValueField = (TextView) itemView.findViewById(R.id.settings_item_value);

    }

    public void setItem(SettingsListView.SettingsItem item) {
        mNameField.setText(item.getName());

        // Both branches set visibility because a reused holder may still carry a previous row's
        // state. Null and empty values both hide the field.
        if (TextUtils.isEmpty(item.getValue())){
            mValueField.setVisibility(View.GONE);
        } else {
            mValueField.setVisibility(View.VISIBLE);
            mValueField.setText(item.getValue());
        }
    }

}
