/*
 * Variant picker that draws the list as groups: rows whose parent key is "0" are shown bold as
 * headers with extra space above, and the others use a light typeface with no margin. Only the
 * adapter differs from the parent dialog; the layout, click handling and result reporting are
 * inherited.
 */
package com.quabemex.bbs.view.formbuilder.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;

import java.util.List;

/**
 * Fragment dialog for Variants selection with Variant ParentKey
 */
public class VariantWithParentSelectFragmentDialog extends VariantSelectFragmentDialog
{
    /**
     * Dialog build factory
     *
     * @param args arguments
     * @return VariantSelectFragmentDialog dialog instance
     */
    public static VariantWithParentSelectFragmentDialog getInstance(Bundle args)
    {
        VariantWithParentSelectFragmentDialog f = new VariantWithParentSelectFragmentDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    protected VariantSelectAdapter getVariantAdapter()
    {
        // Keeps the field's variant order, which the inherited click handling maps back by
        // position.
        return new VariantWithParentAdapter(getActivity(), mSelectField.getVariants());
    }

    private static class VariantWithParentAdapter extends VariantSelectAdapter
    {
        public VariantWithParentAdapter(Context context, List<Variant> objects)
        {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Every variant must have a non-null parent key, since it is compared directly.
            ViewGroup row;
            // Variants without a parent ("0") are group headers
            boolean isGroup = getItem(position).getParentKey().equalsIgnoreCase("0");

            if(convertView != null)
                row = (ViewGroup)convertView;
            else
                row = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fb_widget_select_dialog_listview_item_layout, null, false);

            TextView nameView = (TextView)row.findViewById(R.id.fb_widget_name_textview);
            // Rows show getShortestName, where the parent adapter shows getName.
            nameView.setText(getItem(position).getShortestName());

            if(isGroup)
            {
                nameView.setTypeface(Typeface.create("", Typeface.BOLD));
                // The cast requires the name view's parent in the row layout to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)nameView.getLayoutParams();
                // The first row gets no top gap even when it is a header, so the list does not
                // open with blank space.
                params.setMargins(0, position == 0 ? 0 : (int)getContext().getResources().getDimension(R.dimen.content_group_v_large_padding), 0, 0);
                nameView.setLayoutParams(params);
            }
            else
            {
                nameView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL)); //Roboto-Light
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)nameView.getLayoutParams();
                // Typeface and margins are reset for child rows because a recycled row may still
                // carry a header's bold face and top margin.
                params.setMargins(0, 0, 0, 0);
                nameView.setLayoutParams(params);
            }

            return row;
        }
    }

    private static final String TAG = VariantWithParentSelectFragmentDialog.class.getSimpleName();
}
