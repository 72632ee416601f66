/*
 * Handles GCM intents that arrive as queued work, logging their extras and message type. For the
 * ordinary message type with a "message" extra it posts a notification that opens MainActivity.
 * The send-error and deleted types are only logged. A "custom" JSON extra is parsed into
 * PushStatData, whose id and alias ride along on the notification's intent.
 */
package com.quabemex.bbs.controller.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.utils.NotificationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {
	private static final String TAG = GcmIntentService.class.getSimpleName();

	/**
	 * Every notification uses this one id, so a new push replaces the notification still shown
	 * instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String KEY_TOTAL_DELETED = "total_deleted";
	private static final String KEY_CUSTOM = "custom";
	private static final String KEY_MESSAGE = "message";

	// Unique job ID for this service. 
	static final int SERVICE_JOB_ID=50;

	/**
	 * Called by GcmBroadcastReceiver; JobIntentService needs the same job id for every enqueue of
	 * this class, which is why SERVICE_JOB_ID is fixed.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, GcmIntentService.class, SERVICE_JOB_ID, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		QuabemexLogger.getInstance().log(TAG, "onHandleIntent");
		processIntent(intent);
	}
	
	protected void processIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras.isEmpty()) { // has effect of unparcelling Bundle
			QuabemexLogger.getInstance().log(TAG, "Empty extras inside GCM intent", true);
			return;
		}
		for(String key : extras.keySet()) {
			QuabemexLogger.getInstance().log(TAG, "key: " + key + "; value: " + extras.get(key));
		}
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		QuabemexLogger.getInstance().log(TAG, "MessageType: " + messageType);
		PushStatData pushStatData = null;
		if(extras.containsKey(KEY_CUSTOM)) {
			// The constructor does not throw on bad JSON; it leaves pushId 0 and the alias null,
			// so the log below and the notification still get an object.
			pushStatData = new PushStatData(extras.getString(KEY_CUSTOM));
			QuabemexLogger.getInstance().log(TAG, "PushStatData: " + pushStatData.getPushTypeAlias() + " " + pushStatData.getPushId());
		} else {
			QuabemexLogger.getInstance().log(TAG, "has no custom extra");
		}
		
		// The cases are the GCM message-type strings, and only MESSAGE_TYPE_MESSAGE leads to a
		// notification.
		switch (messageType) {
			case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
				QuabemexLogger.getInstance().log(TAG, "This is a error notification");
				QuabemexLogger.getInstance().log(TAG, "GCM message error!");
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
				QuabemexLogger.getInstance().log(TAG, "This is a delete notification");
				if (extras.containsKey(KEY_TOTAL_DELETED)) {
					QuabemexLogger.getInstance().log(
						TAG, "GCM collapse " + extras.getInt(KEY_TOTAL_DELETED) + " messages");
				} else {
					QuabemexLogger.getInstance().log(TAG, "GCM collapse some messages");
				}
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
				QuabemexLogger.getInstance().log(TAG, "This is a message notification");
				if(extras.containsKey(KEY_MESSAGE)) {
					displayNotificationMessage(extras.getString(KEY_MESSAGE), pushStatData);
				} else {
					QuabemexLogger.getInstance().log(TAG, "Unsupported GCMessage format");
				}
				break;
			default:
				QuabemexLogger.getInstance().log(TAG, "Unsupported notification type: " + messageType);
				break;
		}
	}
	
	private void displayNotificationMessage(String message, PushStatData pushStatData) {
		QuabemexLogger.getInstance().log(TAG, "Display notification. '" + message + ", data: " + pushStatData);
		NotificationManager notificationManager =
				(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top receives this intent
		// through onNewIntent instead of a new instance being started.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// This extra asks MainActivity to refresh its feed; push data is added only when a custom
		// extra came with the message.
		intent.putExtra("bbs.extra.update.feed.request", true);
		
		if(pushStatData != null) {
			intent.putExtra(PushStatData.KEY_PUSH_TYPE_ALIAS, pushStatData.getPushTypeAlias());
			intent.putExtra(PushStatData.KEY_PUSH_ID, pushStatData.getPushId());
		}
		
		// A matching existing PendingIntent (extras don't count in the match) gets this push's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = NotificationBuilder.getInstance(this).buildNewAnnouncesNotification(this.getBaseContext(), message, pendingIntent);
		notificationManager.notify(NOTIFICATION_ID, notification);  
	}
	
	/**
	 * Holds the push id and type alias read from the custom extra; as a non-static inner class,
	 * each instance keeps a reference to the service.
	 */
	private final class PushStatData {
		static final String KEY_PUSH_STAT_DATA = "pushStatData";
		static final String KEY_PUSH_ID = "pushId";
		static final String KEY_PUSH_TYPE_ALIAS = "pushTypeAlias";
		
		private int mPushId;
		private String mPushTypeAlias;
		
		int getPushId() {
			return mPushId;
		}
		
		String getPushTypeAlias() {
			return mPushTypeAlias;
		}
		
		/**
		 * Expects text such as {"pushStatData":{"pushId":7,"pushTypeAlias":"x"}}, which gives id 7
		 * and alias "x"; if the id reads but the alias fails, the id is kept and the alias stays
		 * null.
		 */
		PushStatData(String pushStatData) {
			try {
				JSONObject object = new JSONObject(pushStatData).getJSONObject(KEY_PUSH_STAT_DATA);
				
				mPushId = object.getInt(KEY_PUSH_ID);
				mPushTypeAlias = object.getString(KEY_PUSH_TYPE_ALIAS);
			} catch (JSONException exception) {
				// The failure is reported as a non-fatal error carrying the raw text, not
				// rethrown.
				QuabemexLogger.getInstance().logNonFatalError(new Exception("Bad push stat data: " + pushStatData));
			}
		}
	}
}
