/*
 * Shows the variants of a SelectorField as a single-choice list and reports the key of the tapped
 * variant to a SelectDialogListener before dismissing. getView inflates the layout and reads the
 * field from the arguments; when the field is present, populate attaches an adapter and the item
 * click listener. Subclasses change the layout through getInflateResource, how rows are drawn
 * through getVariantAdapter, and click handling through onVariantItemClick.
 */
package com.quabemex.bbs.view.formbuilder.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;

import java.util.List;

/**
 * Fragment dialog for Variants selection
 */
public class VariantSelectFragmentDialog extends BBSFragmentDialog
{

    /* ------------------------------------------------------------------------- */

    protected SelectorField mSelectField;
    protected ViewGroup mRootView;

    protected ListView mListView;

    protected SelectDialogListener mSelectListener;

    /**
     * The list position is turned back into a variant through the field. This relies on the
     * adapter showing getVariants() in the same order that getVariant indexes.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            Variant variant = mSelectField.getVariant(position);
            onVariantItemClick(position, variant);
        }
    };

    /**
     * A null variant or a missing listener skips the callback, but the dialog is dismissed in
     * every case.
     */
    protected void onVariantItemClick(int position, Variant variant)
    {
        if(mSelectListener != null && variant != null)
            mSelectListener.onVariantSingleSelect(mSelectField.getVariant(position).getKey());
        dismiss();
    }

    public interface SelectDialogListener
    {
        /**
         * Variant with previously set key id
         * has been specified by user by single select mode
         * @param selectedVariantId id of picked element
         */
        public void onVariantSingleSelect(String selectedVariantId);
    }

    /**
     * Dialog build function
     * @return dialog instance
     */
    public static VariantSelectFragmentDialog newInstance(Bundle args)
    {
        VariantSelectFragmentDialog f = new VariantSelectFragmentDialog();
        f.setArguments(args);
        return f;
    }

    /* ------------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates a fresh layout on each call; with no field in the arguments, the list gets no
     * adapter or click listener.
     */
    @Override
    public View getView()
    {
        mRootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(getInflateResource(), null, false);

        mSelectField = (SelectorField) getArguments().getParcelable(ARGS_PARCELABLE_FIELD);

        if(mSelectField == null || mRootView == null)
            return mRootView;

        populate();

        return mRootView;
    }

    public void setOnVariantSelectListener(SelectDialogListener listener)
    {
        this.mSelectListener = listener;
    }

    /**
     * Fill View content according to field info
     */
    protected void populate()
    {
        mListView = (ListView) mRootView.findViewById(R.id.fb_widget_main_listview);

        mListView.setAdapter(getVariantAdapter());

        mListView.setOnItemClickListener(mItemClickListener);

    }

    /**
     * Returns a new adapter on each call; subclasses override it to change how rows are drawn.
     */
    protected VariantSelectAdapter getVariantAdapter()
    {
        return new SingleVariantSelectAdapter(getActivity(), mSelectField.getVariants());
    }

    protected int getInflateResource()
    {
        return R.layout.dialog_variants_listview_layout;
    }

    @Override
    public int getTheme()
    {
        return R.style.Mamba_VariantDialogStyle;
    }

    /* ------------------------------------------------------------------------- */

    public abstract static class VariantSelectAdapter extends ArrayAdapter<Variant>
    {
        public VariantSelectAdapter(Context context, List<Variant> objects)
        {
            // -1 is passed as the row layout because rows are drawn by subclasses. Each concrete
            // subclass must therefore override getView, since ArrayAdapter's own getView would
            // inflate that id.
            super(context, -1, objects);
        }
    }

    public static class SingleVariantSelectAdapter extends VariantSelectAdapter
    {
        public SingleVariantSelectAdapter(Context context, List<Variant> objects)
        {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewGroup row;

            // A recycled row is reused as is; only the name text is reset, which is the only thing
            // this row type changes.
            if(convertView != null)
                row = (ViewGroup)convertView;
            else
                row = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fb_widget_select_dialog_listview_item_layout, null, false);

            TextView nameView = (TextView)row.findViewById(R.id.fb_widget_name_textview);
            nameView.setText(getItem(position).getName());

            return row;
        }
    }
}
