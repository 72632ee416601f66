/*
 * Configures the inherited response dialog for the outcome of a payment flow. The outcome is
 * chosen only by which marker keys are present in the arguments, never by their values. Success
 * shows a single acknowledge button with no image, plus VIP or instant-answer texts depending on
 * the VIP key. Any other case shows cancel and repeat buttons with a connection image, and the
 * first error key found sets a generic title and a specific message. super.onCreateView is called
 * first and its return value ignored; the inherited mRootView is returned instead.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

public class PurchaseIssueDialog extends ApiResponseDialog {

	public static final String ARGS_PAYMENTS_TYPE_VIP = "bbs.payments.dialog.args.pay.type.vip";
	public static final String ARGS_PAYMENTS_TYPE_INSTANT_ANSWER = "bbs.payments.dialog.args.pay.type.instant.answer";

	public static final String ARGS_STATE_PURCHASE_SUCCESS = "bbs.payments.dialog.args.state.success";
	public static final String ARGS_STATE_MARKET_CONNECTION_ERROR = "bbs.payments.dialog.args.state.connection.to.market.error";
	public static final String ARGS_STATE_SHOWCASE_LOADING_ERROR = "bbs.payments.dialog.args.state.showcase.loading.errir";
	public static final String ARGS_STATE_MARKET_PURCHASE_ERROR = "bbs.payments.dialog.args.state.market.purchase.error";
	public static final String ARGS_STATE_MAMBA_PURCHASE_ERROR = "bbs.payments.dialog.args.state.mamba.purchase.error";

	public static PurchaseIssueDialog createInstance(Bundle args) {
		PurchaseIssueDialog dialog = new PurchaseIssueDialog();
		dialog.setArguments(args);

		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle args = getArguments();
		// Without arguments the parent's view is returned as the parent built it.
		if (args == null) {
			return mRootView;
		}

		boolean isVip;

		// A missing VIP key selects the instant-answer texts; no other type key is checked.
		isVip = args.containsKey(ARGS_PAYMENTS_TYPE_VIP);

		if (args.containsKey(ARGS_STATE_PURCHASE_SUCCESS)) {
			displayOk();
			hideImage();
			mMessageView.setText(isVip ? getString(R.string.message_payments_vip_status_success) : getString(R.string.message_payments_instant_answer_success));
			setTitle(isVip ? getString(R.string.title_payments_vip_status_success) : getString(R.string.title_payments_instant_answer_success));
		} else {
			displayRepeat();
			setImage(R.drawable.message_connection_ic);

			if (args.containsKey(ARGS_STATE_SHOWCASE_LOADING_ERROR)) {
				setTitle(getString(R.string.unknown_error_title));
				mMessageView.setText(getString(R.string.message_payments_showcase_load_error));
				return mRootView;
			}

			if (args.containsKey(ARGS_STATE_MARKET_CONNECTION_ERROR)) {
				setTitle(getString(R.string.unknown_error_title));
				mMessageView.setText(getString(R.string.message_payments_market_connection_error));
				return mRootView;
			}

			if (args.containsKey(ARGS_STATE_MARKET_PURCHASE_ERROR)) {
				setTitle(getString(R.string.unknown_error_title));
				mMessageView.setText(getString(R.string.message_payments_market_purchase_error));
				return mRootView;
			}

			if (args.containsKey(ARGS_STATE_MAMBA_PURCHASE_ERROR)) {
				setTitle(getString(R.string.unknown_error_title));
				mMessageView.setText(getString(R.string.message_payments_mamba_purchase_error));
				return mRootView;
			}

		}

		return mRootView;

	}

	/**
	 * Acknowledge-only layout: confirm is enabled and relabelled, cancel is hidden, and
	 * redrawState is called last so that every change is applied together.
	 */
	private void displayOk() {
		mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
		mConfirmPanel.displayConfirmButton(getString(R.string.button_label_its_clear));
		mConfirmPanel.hideCancelButton();
		mConfirmPanel.redrawState();
	}

	/**
	 * Retry layout: both buttons are relabelled and shown, with redrawState called after the
	 * labels are set.
	 */
	private void displayRepeat() {
		mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
		mConfirmPanel.displayCancelButton(getString(R.string.button_label_cancel));
		mConfirmPanel.displayConfirmButton(getString(R.string.button_label_repeat));
		mConfirmPanel.redrawState();
	}

}
