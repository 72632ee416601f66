/*
 * Reuses ReplyBuyDialog's setup, then replaces the message when ARGS_MESSAGE is non-empty and
 * swaps the buttons for an answer and a cancel pair. newInstance also marks the dialog to
 * auto-close. Because super.onStart runs first, starting sends both the parent's help event and
 * this dialog's own event.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

public class ReplyPayRequestDialog extends ReplyBuyDialog {

	public static ReplyPayRequestDialog newInstance(Bundle args) {
		ReplyPayRequestDialog fragment = new ReplyPayRequestDialog();
		// Writes into the caller's bundle, so args must not be null, and the caller's bundle keeps
		// the added flag.
		args.putBoolean(ARGS_AUTO_CLOSE, true);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// getArguments is non-null here when the dialog was built through newInstance, which
		// always sets them.
		if (!TextUtils.isEmpty(getArguments().getString(ARGS_MESSAGE, ""))) {
			mMessageView.setText(getArguments().getString(ARGS_MESSAGE));
		}

		// This runs after the parent's button setup, so these states and labels replace whatever
		// the parent applied.
		mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
		mConfirmPanel.displayConfirmButton(getString(R.string.button_label_answer), -1);
		mConfirmPanel.displayCancelButton(getString(R.string.button_label_need_to_pay_cancel), -1);
		mConfirmPanel.redrawState();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsEventsListener.getInstance().onPurchaseReplyOpenDialog();
	}
}
