/*
 * Turns each geolocation variant into one list row by showing the text from its getValue in a text
 * view. A recycled row view is reused and a new one is inflated only when none is offered.
 */
package com.quabemex.bbs.view.geolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.geo.GeoListVariant;

import java.util.List;

/**
 *
 * The adapter for geolocation items.
 */
public class GeoListAdapter extends ArrayAdapter<GeoListVariant> {

    public GeoListAdapter (Context context, List<GeoListVariant> variantsList) {
        // The resource id -1 is never used for inflation, because getView below builds each row
        // from its own layout.
        super (context, -1, variantsList);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        ViewGroup rootView;
        // Reuses the recycled row, so only the text is rewritten for the new position.
        if (convertView != null) {
            rootView = (ViewGroup) convertView;
        } else {
            rootView = (ViewGroup) LayoutInflater.from (getContext ()).inflate (R.layout.fb_widget_select_dialog_listview_item_layout, null, false);
        }

        TextView textView = (TextView) rootView.findViewById (R.id.fb_widget_name_textview);
        textView.setText (getItem (position).getValue ());

        return rootView;
    }
}
