/*
 * Confirms an announce on the server with the announce id and token from ConfirmData. Success
 * mirrors whether the POST method executed, and no output data is set.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.ConfirmData;
import com.quabemex.bbs.controller.api.methods.PostConfirmMethod;

public class PostConfirmCommand extends ApiRequestCommand {
	private final static String TAG = "PostConfirmCommand";
	
	private ConfirmData mInputData;
	
	/**
	 * Stays false unless executeMethod returns true.
	 */
	private boolean mSuccess;

	public PostConfirmCommand(Handler handler, int requestId, ActionData cmdData) {
		super(handler, requestId, cmdData);

		if (cmdData instanceof ConfirmData) {
			mInputData = (ConfirmData) cmdData;
		} else {
			throw new IllegalArgumentException(
					"Action data parameter should be an instance of "
							+ ConfirmData.class.getSimpleName());
		}
	}

	@Override
	protected void doAction() {
		PostConfirmMethod postMethod = new PostConfirmMethod(
				mInputData.getAnnounceId(), mInputData.getToken());
		if (executeMethod(postMethod)) {
			mSuccess = true;
		}
	}

	@Override
	public boolean getSuccessful() {
		return mSuccess;
	}
}
