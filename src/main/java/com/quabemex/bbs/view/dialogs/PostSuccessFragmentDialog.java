/*
 * Inflates a success-message layout and, when the arguments contain the title key, writes that
 * string into the message view, logging the arguments and the applied text. ARGS_MESSAGE_TITLE and
 * ARGS_MESSAGE_TEXT hold the same key string, so either name addresses the same bundle entry.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class PostSuccessFragmentDialog extends BBSFragmentDialog {

	public static final String TAG = "PostSuccessFragmentDialog";

	public static final String DEF_TAG = "PostSuccessFragmentDialog";

	public static final String ARGS_MESSAGE_TITLE = "com.bbs.dialog.args.title";

	public static final String ARGS_MESSAGE_TEXT = "com.bbs.dialog.args.title";

	private ViewGroup mRootView;

	/**
	 * The caller's bundle becomes the arguments as is, so any extra keys travel with it.
	 */
	public static PostSuccessFragmentDialog newInstance(Bundle args) {

		PostSuccessFragmentDialog fragment = new PostSuccessFragmentDialog();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.dialog_post_success, container, false);
		Bundle args = getArguments();
		QuabemexLogger.getInstance().log(TAG, ("Args: " + args));
		// With no arguments or no title key, the layout's own text stays in the message view.
		if (args != null) {
			if (args.containsKey(ARGS_MESSAGE_TITLE)) {
				String postingMessage = args.getString(ARGS_MESSAGE_TITLE);
				((TextView) mRootView.findViewById(R.id.dialog_message)).setText(postingMessage);
				QuabemexLogger.getInstance().log(TAG, ("Apply text: " + postingMessage));
			}
		}
		return mRootView;
	}
}
