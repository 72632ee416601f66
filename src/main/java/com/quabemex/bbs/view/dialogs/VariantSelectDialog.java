/*
 * Lists key/value variants and reports the one the user taps. newInstance stores the list as a
 * Serializable argument. getView reads it back, fills a ListView through VariantAdapter, and maps
 * each tap position to the same list, so rows and mVariants stay aligned. onVariantItemClick
 * notifies the listener when one is set and always dismisses; it is protected, so subclasses can
 * change tap handling.
 */
package com.quabemex.bbs.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.bbs.R;

import java.io.Serializable;
import java.util.List;

public class VariantSelectDialog extends BBSFragmentDialog {

	private static final String TAG = "VariantSelectDialog";

	public interface ResultListener {
		void onVariantSelected(Variant variant);
	}

	protected ListView mListView;

	private List<Variant> mVariants;

	private ResultListener mResultListener;

	private static final String ARGS_VARIANTS = "com.quabemex.bbs.dialog.variant.variants";

	public void setResultListener(ResultListener resultListener) {
		mResultListener = resultListener;
	}

	public static VariantSelectDialog newInstance(List<Variant> variants) {
		Bundle args = new Bundle();
		VariantSelectDialog fragment = new VariantSelectDialog();
		// The cast needs the passed List implementation itself to be Serializable, such as
		// ArrayList, or it throws ClassCastException here.
		args.putSerializable(ARGS_VARIANTS, (Serializable) variants);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View getView() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_variants_listview_layout, null, false);

		mVariants = (List<Variant>) getArguments().getSerializable(ARGS_VARIANTS);

		mListView = (ListView) view.findViewById(R.id.fb_widget_main_listview);
		mListView.setAdapter(new VariantAdapter(getActivity(), mVariants));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mVariants directly, which matches the rows because the
				// adapter was built on this same list.
				onVariantItemClick(mVariants.get(position));
			}
		});
		return view;
	}

	protected void onVariantItemClick(Variant variant) {
		if (mResultListener != null) {
			mResultListener.onVariantSelected(variant);
		}
		dismiss();
	}

	public static class VariantAdapter extends ArrayAdapter<Variant> {

		VariantAdapter(Context context, List<Variant> items) {
			// Resource id -1 is passed because getView inflates its own row layout and never uses
			// a default row from the base class.
			super(context, -1, items);
		}

		@Override
		public
		@NonNull
		View getView(int position, View convertView, @NonNull ViewGroup parent) {
			ViewGroup sourceView;
			// Recycled rows are reused as they are, and only the label is rewritten, so every row
			// layout must contain the name TextView.
			if (convertView != null) {
				sourceView = (ViewGroup) convertView;
			} else {
				sourceView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fb_widget_select_dialog_listview_item_layout, parent, false);
			}

			Variant variant = getItem(position);
			TextView name = (TextView) sourceView.findViewById(R.id.fb_widget_name_textview);
			// Only the display value is shown; the key is never rendered.
			name.setText(variant.mValue);
			return sourceView;
		}
	}

	@Override
	public int getTheme() {
		return R.style.Mamba_VariantDialogStyle;
	}

	/**
	 * A key paired with its display text; Serializable so whole lists can be stored in the
	 * fragment arguments.
	 */
	public static class Variant implements Serializable {
		private String mKey;
		private String mValue;

		public String getKey() {
			return mKey;
		}

		public String getValue() {
			return mValue;
		}

		public Variant(String key, String value) {
			mKey = key;
			mValue = value;
		}
	}
}
