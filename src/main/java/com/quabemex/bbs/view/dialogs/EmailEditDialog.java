/*
 * Shows a text field pre-filled with a given value and an optional description, and keeps confirm
 * enabled only while the text matches the platform's email address pattern. A TextWatcher calls
 * validate on each edit, and validate also runs at the end of getView, so the button matches the
 * pre-filled value before any typing. Confirm passes the raw field text to the listener and then
 * dismisses, while cancel only dismisses.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

public class EmailEditDialog extends BBSFragmentDialog implements ConfirmPanel.ConfirmPanelListener {

	private static final String TAG = "EmailEditDialog";

	public interface ResultListener {
		void onValueChanged(String value);
	}

	private EditText mEditText;

	private TextView mDescText;

	private ConfirmPanel mConfirmPanel;

	private ResultListener mResultListener;

	/**
	 * The value is stored with putSerializable but read with getString; this works because a
	 * String is what gets stored.
	 */
	private static final String ARGS_VALUE = "com.quabemex.bbs.dialog.text.value";
	private static final String ARGS_DESC = "com.quabemex.bbs.dialog.text.desc";

	public void setResultListener(ResultListener resultListener) {
		mResultListener = resultListener;
	}

	public static EmailEditDialog newEmailEditDialog(String currentValue, String desc) {
		Bundle args = new Bundle();
		EmailEditDialog fragment = new EmailEditDialog();
		args.putSerializable(ARGS_VALUE, currentValue);
		args.putString(ARGS_DESC, desc);
		fragment.setArguments(args);
		// Back press or an outside touch then dismisses the dialog without calling onCancelClick
		// or the listener.
		fragment.setCancelable(true);
		return fragment;
	}

	@Override
	public View getView() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_edit_layout, null, false);

		mConfirmPanel = (ConfirmPanel) view.findViewById(R.id.activity_confirm_panel);
		mConfirmPanel.setListener(this);
		mDescText = (TextView) view.findViewById(R.id.dialog_text_edit_desc);
		// The watcher is attached only after mConfirmPanel is assigned, because setText below
		// already fires it and validate writes to the panel.
		mEditText = (EditText) view.findViewById(R.id.dialog_text_edit_field);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextChange();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A null stored value makes getString return the "" default, so the field starts empty and
		// confirm disabled.
		mEditText.setText(getArguments().getString(ARGS_VALUE, ""));
		mEditText.requestFocus();

		String descValue = getArguments().getString(ARGS_DESC);
		// A null or empty description hides the view entirely instead of leaving blank space.
		mDescText.setVisibility(TextUtils.isEmpty(descValue) ? View.GONE : View.VISIBLE);
		mDescText.setText(TextUtils.isEmpty(descValue) ? "" : descValue);
		// Requests the soft keyboard on open; the window check skips this when the dialog has no
		// window.
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		// Validates once more after setup so the panel state reflects the final field contents.
		validate();

		return view;
	}

	private void onTextChange() {
		validate();
	}

	private void validate() {
		String text = mEditText.getText().toString();

		// Emptiness is tested on the untrimmed text but the pattern on the trimmed text, so
		// surrounding spaces pass; a field of only spaces passes the first test and fails the
		// pattern.
		boolean isValid = !text.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
		if (isValid) {
			mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
		} else {
			mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_DISABLED);
		}
	}

	@Override
	public void onConfirmClick() {
		if (mResultListener != null) {
			// The listener receives the untrimmed text, including any spaces validation ignored.
			mResultListener.onValueChanged(mEditText.getText().toString());
		}
		dismiss();
	}

	@Override
	public void onCancelClick() {
		dismiss();
	}

	@Override
	public int getTheme() {
		return R.style.Mamba_VariantDialogStyle;
	}
}
