/*
 * Builds an Announce model from the "announce" object of an API response, after the base parser
 * has read the error, tip and form fields. If the base parser found an exception object, nothing
 * more is read and getAnnounce returns null. parseAnnounce is protected so subclasses can reuse it
 * for each item of a list. It returns null when any required field is missing or has the wrong
 * type, and leaves optional fields at their defaults.
 */
package com.quabemex.bbs.controller.api.parser;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extend parser. Parse one announce item.
 */
public class AnnounceItemParser extends BaseApiResponseParser{

	private static final String TAG = "AnnounceItemApiResponseParser";

	private Announce mAnnounce;

	public AnnounceItemParser(JSONObject json) {
		super(json);

		// mError is set by the base constructor only when the response has an exception object, so
		// a failed response skips announce parsing.
		if(mError != null){
			return;
		}

		try {
			QuabemexLogger.getInstance().log(TAG, "Announce obj available: " + json.has(API_KEYS.KEY_ANNOUNCE));
			if(json.has(API_KEYS.KEY_ANNOUNCE)) {
				// If "announce" is present but not an object, getJSONObject throws, the catch
				// below logs it and mAnnounce stays null.
				mAnnounce = parseAnnounce(json.getJSONObject(API_KEYS.KEY_ANNOUNCE));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Getting announce object...");
			QuabemexLogger.getInstance().log(TAG, e);
		}

		QuabemexLogger.getInstance().log(TAG, "Announce obj: " + mAnnounce);
	}

	public Announce getAnnounce() {
		return mAnnounce;
	}

	protected Announce parseAnnounce(JSONObject json){
		try {
			Announce announce = new Announce();
			// Fields read with get* are required, and any one that is missing throws and drops the
			// whole announce. Fields read with opt* fall back to 0, false or an empty string, and
			// status explicitly to 0.
			announce.setStatus(json.optInt(API_KEYS.KEY_ANNOUNCE_STATUS, 0));
			announce.setId(json.getString(API_KEYS.KEY_ANNOUNCE_ID));
			announce.setText(json.getString(API_KEYS.KEY_ANNOUNCE_TEXT));
			announce.setAuthorAge(json.getInt(API_KEYS.KEY_ANNOUNCE_AUTHOR_AGE));
			announce.setAuthorGender(json.getString(API_KEYS.KEY_ANNOUNCE_AUTHOR_GENDER));
			announce.setVip(json.optBoolean(API_KEYS.KEY_ANNOUNCE_VIP));
			announce.setPeriodDuringAnswerIsPaid(json.optInt(API_KEYS.KEY_ANNOUNCE_PERIOD_DURING_ANSWER_IS_PAID));
			announce.setTimePaymentLeftAnswer(json.optInt(API_KEYS.KEY_ANNOUNCE_TIME_LEFT_FOR_PAYMENT_ANSWER));
			announce.setReplayIsPaid(json.optBoolean(API_KEYS.KEY_ANNOUNCE_REPLY_IS_PAID));
			announce.setVipPeriod(json.optInt(API_KEYS.KEY_ANNOUNCE_VIP_PERIOD));
			// The location must be an object holding both "country_id" and "name", or the announce
			// is dropped.
			JSONObject locationObj = json.getJSONObject(API_KEYS.KEY_ANNOUNCE_LOCATION_OBJ);
			announce.setAuthorCountryId(locationObj.getString(API_KEYS.KEY_ANNOUNCE_LOCATION_ID));
			announce.setAuthorCountryName(locationObj.getString(API_KEYS.KEY_ANNOUNCE_LOCATION_NAME));
			announce.setCategoryId(json.getString(API_KEYS.KEY_ANNOUNCE_CATEGORY_ID));
			announce.setCategoryName(json.getString(API_KEYS.KEY_ANNOUNCE_CATEGORY_NAME));
			announce.setIamKey(json.optInt(API_KEYS.KEY_IAM_VARIANT_KEY));
			announce.setIamTitle(json.optString(API_KEYS.KEY_IAM_NAME));
			announce.setLookForKey(json.optInt(API_KEYS.KEY_LOOKFOR_VARIANT_KEY));
			announce.setLookForTitle(json.optString(API_KEYS.KEY_LOOKFOR_NAME));
			announce.setTargetKey(json.optInt(API_KEYS.KEY_TARGET_VARIANT_KEY));
			announce.setTargetTitle(json.optString(API_KEYS.KEY_TARGET_NAME));
			announce.setVipValidUntil(json.optInt(API_KEYS.KEY_ANNOUNCE_VIP_VALID_UNTIL));
			if (json.has(API_KEYS.KEY_ANNOUNCE_CREATED)) {
				// "created" is read as seconds and stored as milliseconds, so 1500 becomes
				// 1500000. A negative value, or one optLong cannot read, falls back to -1 and then
				// to the current time. If the key is absent, the timestamp is not set at all.
				long storedSec = json.optLong(API_KEYS.KEY_ANNOUNCE_CREATED, -1);
				announce.setTimestamp(storedSec < 0 ? System.currentTimeMillis() : storedSec * 1000);
			}
			return announce;
		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Parse Announce...");
			QuabemexLogger.getInstance().log(TAG, e);
		}
		return null;
	}

	public static class API_KEYS{
		public static final String KEY_ANNOUNCE = "announce";
		public static final String KEY_ANNOUNCEC = "announces";

		public static final String KEY_ANNOUNCE_CREATED = "created";
		public static final String KEY_ANNOUNCE_ID = "id";
		public static final String KEY_ANNOUNCE_STATUS = "status";
		public static final String KEY_ANNOUNCE_TEXT = "text";
		public static final String KEY_ANNOUNCE_AUTHOR_AGE = "age";
		public static final String KEY_ANNOUNCE_AUTHOR_GENDER = "gender";
		public static final String KEY_ANNOUNCE_LOCATION_OBJ = "location";
		public static final String KEY_ANNOUNCE_LOCATION_ID = "country_id";
		public static final String KEY_ANNOUNCE_LOCATION_NAME = "name";
		public static final String KEY_ANNOUNCE_CATEGORY_ID = "category_id";
		public static final String KEY_ANNOUNCE_CATEGORY_NAME = "categoryName";
		public static final String KEY_ANNOUNCE_VIP_VALID_UNTIL = "vip_period_till_ads_is_vip";
		public static final String KEY_ANNOUNCE_UPDATED = "updated";
		public static final String KEY_ANNOUNCE_VIP = "is_vip_now";
		public static final String KEY_ANNOUNCE_VIP_PERIOD = "vip_period";
		public static final String KEY_ANNOUNCE_REPLY_IS_PAID = "reply_is_paid";

		public static final String KEY_ANNOUNCE_PERIOD_DURING_ANSWER_IS_PAID = "period_during_answer_is_paid";
		public static final String KEY_ANNOUNCE_TIME_LEFT_FOR_PAYMENT_ANSWER = "time_left_for_payment_answer";

		public static final String KEY_IAM_VARIANT_KEY = "iAm";
		public static final String KEY_IAM_NAME = "iAmName";
		public static final String KEY_LOOKFOR_VARIANT_KEY = "lookFor";
		public static final String KEY_LOOKFOR_NAME = "lookForName";
		public static final String KEY_TARGET_VARIANT_KEY = "target";
		public static final String KEY_TARGET_NAME = "targetName";
	}
}
