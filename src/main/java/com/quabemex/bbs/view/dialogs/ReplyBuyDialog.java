/*
 * Explains the instant-answer purchase. When the max-period key is present, it sets a title, a
 * message formatted with a label for the current period, and a single acknowledge button over the
 * parent's view. An analytics event is sent each time the dialog starts.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.utils.StringsUtil;

public class ReplyBuyDialog extends ApiResponseDialog {

	public static final String TAG = "ReplyBuyDialog";

	public static final String DEF_TAG = "ReplyBuyDialog";

	public static final String ARGS_MAX_PERIOD_VALUE = "com.bbs.dialog.args.max.period";

	public static final String ARGS_CURR_PERIOD_VALUE = "com.bbs.dialog.args.curr.period";

	public static ReplyBuyDialog newInstance(Bundle args) {

		ReplyBuyDialog fragment = new ReplyBuyDialog();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		setImage(R.drawable.paid_reply_ic);
		Bundle args = getArguments();
		QuabemexLogger.getInstance().log(TAG, ("Args: " + args));
		if (args != null) {
			// Only the presence of the max-period key is checked here; its value is not read.
			if (args.containsKey(ARGS_MAX_PERIOD_VALUE)) {
				String postingMessage = getString(R.string.message_instant_answer_explanation);
				// A missing current period falls back to -1, which is passed to getPeriodLabel as
				// is.
				int currPeriod = args.getInt(ARGS_CURR_PERIOD_VALUE, -1);
				// The resource string serves as the format pattern, with the period label as its
				// one argument.
				postingMessage = String.format(postingMessage, StringsUtil.getInstance().getPeriodLabel(getActivity(), currPeriod));

				setTitle(getString(R.string.message_instant_answer_title));

				((TextView) mRootView.findViewById(R.id.dialog_message)).setText(postingMessage);
				mConfirmPanel.displayConfirmButton((getString(R.string.button_label_its_clear)));
				mConfirmPanel.hideCancelButton();
				mConfirmPanel.redrawState();

				QuabemexLogger.getInstance().log(TAG, ("Apply text: " + postingMessage));
			}
		}
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible again, so one instance can send this
		// event more than once.
		AnalyticsEventsListener.getInstance().onPurchaseReplyOpenHelp();
	}
}
