/*
 * Passes every broadcast intent it receives to GcmIntentService as queued work, then reports
 * RESULT_OK.
 */
package com.quabemex.bbs.controller.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		QuabemexLogger.getInstance().log(TAG, "OnReceive: " + intent);
		
		// Queuing returns at once; the intent is handled later on the service's worker.
		GcmIntentService.enqueueWork(context, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
