/*
 * Reads the fields shared by all API responses: error message and code, success message, exception
 * object, form builder and tips. Subclasses call this constructor first, then check mError and
 * parse their own fields with the protected get*OrNull and get*OrDef helpers. Those helpers log
 * and return null or a default rather than throw, so a malformed field never aborts parsing.
 * Success is decided only by the presence of a parsable "exception" object.
 */
package com.quabemex.bbs.controller.api.parser;

import android.text.TextUtils;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General api response parser
 */
public class BaseApiResponseParser {

	private static final String TAG = "ApiResponseParser";
	protected JSONObject mJSON;
	protected ResponseError mError;
	protected ResponseTips mTips;
	protected ResponseTipsParams mParams;
	/**
	 * Stays -1 when "errorCode" is absent or not an integer.
	 */
	protected int mErrorCode = -1;
	protected String mSuccessMessage;
	protected String mErrorMessage;
	protected FormBuilder mFormBuilder;

	/**
	 * The json must be non-null, since has() is called on it directly. Each field is parsed only
	 * when its key is present, and fields left unparsed stay null.
	 */
	public BaseApiResponseParser(JSONObject json) {
		mJSON = json;
		if(json.has(API_KEYS.KEY_ERROR_MESSAGE)) {
			mErrorMessage = getStringOrNull(API_KEYS.KEY_ERROR_MESSAGE);
		}
		if(json.has(API_KEYS.KEY_ERROR_CODE)){
			mErrorCode = getIntOrDef(API_KEYS.KEY_ERROR_CODE, -1);
		}
		if(json.has(API_KEYS.KEY_SUCCESS_MESSAGE)) {
			mSuccessMessage = getStringOrNull(API_KEYS.KEY_SUCCESS_MESSAGE);
		}
		if(json.has(API_KEYS.KEY_EXCEPTION_OBJ)) {
			parseException(getJSONOrNull(API_KEYS.KEY_EXCEPTION_OBJ));
		}
		if(json.has(API_KEYS.KEY_FORM_BUILDER)) {
			parseFormBuilder(getJSONOrNull(API_KEYS.KEY_FORM_BUILDER));
		}
		if(json.has(API_KEYS.KEY_TIPS_OBJ)) {
			parseTips(getJSONOrNull(API_KEYS.KEY_TIPS_OBJ));
		}
	}

	/**
	 * Parse api form builder
	 */
	protected void parseFormBuilder(JSONObject json) {
		if(json == null){
			return;
		}
		// On a parse failure the partly filled builder is dropped, so callers see null rather than
		// a half-built form.
		mFormBuilder = new FormBuilder();
		try {
			mFormBuilder.extractFromJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Parse FormBuilder: " + json);
			QuabemexLogger.getInstance().log(TAG, e);
			mFormBuilder = null;
		}
	}

	/**
	 * Parse exception field
	 * If exist - response is failed
	 */
	protected void parseException(JSONObject json) {
		if(json == null){
			return;
		}

		// Missing inner fields give a null message or type and code -1, but the error is still
		// created, so the response counts as failed.
		String message = getStringOrNull(json, API_KEYS.KEY_EXCEPTION_MESSAGE);
		String type = getStringOrNull(json, API_KEYS.KEY_EXCEPTION_TYPE);
		int code = getIntOrDef(json, API_KEYS.KEY_EXCEPTION_CODE, -1);
		mError = new ResponseError(message, type, code);
	}

	/**
	 * Parse tips and their optional params
	 */
	protected void parseTips(JSONObject json) {
		if(json == null){
			return;
		}
		String title = getStringOrNull(json, API_KEYS.KEY_TIPS_TITLE);
		String message = getStringOrNull(json, API_KEYS.KEY_TIPS_MESSAGE);
		mTips = new ResponseTips(title, message);
		// Tips without "params" leave mParams null. If "params" is present but not an object, the
		// params default to reply id -1 and no payment needed.
		if(json.has(API_KEYS.KEY_PARAMS_OBJ)){
			JSONObject paramsJson = getJSONOrNull(json, API_KEYS.KEY_PARAMS_OBJ);
			if(paramsJson != null){
				int replyId = getIntOrDef(paramsJson, API_KEYS.KEY_PARAMS_NEW_REPLAY_ID, -1);
				boolean needPay = paramsJson.optBoolean(API_KEYS.KEY_PARAMS_NEED_TO_PAY, false);
				mParams = new ResponseTipsParams(replyId, needPay);
			}else{
				mParams = new ResponseTipsParams(-1, false);
			}
		}
	}

	public JSONObject getJSONResponse(){
		return mJSON;
	}

	public FormBuilder getFormBuilder() {
		return mFormBuilder;
	}

	public ResponseError getError(){
		return mError;
	}

	public int getErrorCode(){
		return mErrorCode;
	}

	public ResponseTips getTips(){
		return mTips;
	}

	public ResponseTipsParams getTipsParams(){
		return mParams;
	}

	/**
	 * Only the exception object counts here, so a response with "errorMessage" or "errorCode" but
	 * no "exception" is still reported as successful.
	 */
	public boolean isSuccesfull(){
		return mError == null;
	}

	/**
	 * Read from the stored JSON on every call, and null when "sid" is absent.
	 */
	public String getSessionId(){
		return getStringOrNull(API_KEYS.KEY_SESSION_ID);
	}

	public boolean getAuth(){
		return getBooleanOrDef(API_KEYS.KEY_IS_AUTH, false);
	}

	/**
	 * Returns null both when the field is absent and when it is not an object, the latter also
	 * being logged.
	 */
	protected JSONObject getJSONOrNull(JSONObject jsonObject, String field){
		if(jsonObject.has(field)){
			try {
				return jsonObject.getJSONObject(field);
			} catch (JSONException e) {
				e.printStackTrace();
				QuabemexLogger.getInstance().log(TAG, "Read JSONObject '" + field + "' from JSON...");
				QuabemexLogger.getInstance().log(TAG, e);
			}
		}
		return null;
	}

	public boolean hasSuccessMessage() {
		// Both a null and an empty message count as no message.
		return !TextUtils.isEmpty(mSuccessMessage);
	}
	public String getSuccessMessage() {
		return mSuccessMessage;
	}

	protected JSONObject getJSONOrNull(String field){
		return getJSONOrNull(mJSON, field);
	}

	protected JSONArray getArrayOrNull(String field){
		return getArrayOrNull(mJSON, field);
	}

	protected JSONArray getArrayOrNull(JSONObject jsonObject, String field){
			try {
				return jsonObject.getJSONArray(field);
			} catch (JSONException e) {
				e.printStackTrace();
				QuabemexLogger.getInstance().log(TAG, "Read Array '" + field + "' from JSON...");
				QuabemexLogger.getInstance().log(TAG, e);
			}
		return null;
	}

	protected String getStringOrNull(JSONObject jsonObject, String field){
		if(jsonObject.has(field)){
			try {
				// org.json coerces non-string values here, so a numeric 5 is returned as "5".
				return jsonObject.getString(field);
			} catch (JSONException e) {
				e.printStackTrace();
				QuabemexLogger.getInstance().log(TAG, "Read String '" + field + "' from JSON...");
				QuabemexLogger.getInstance().log(TAG, e);
			}
		}
		return null;
	}

	protected String getStringOrNull(String field){
		return getStringOrNull(mJSON, field);
	}

	protected boolean getBooleanOrDef(JSONObject jsonObject, String field, boolean def){
		if(jsonObject.has(field)){
			try {
				// org.json also accepts the strings "true" and "false". Other values are logged
				// and fall back to def.
				return jsonObject.getBoolean(field);
			} catch (JSONException e) {
				e.printStackTrace();
				QuabemexLogger.getInstance().log(TAG, "Read boolean '" + field + "' from JSON...");
				QuabemexLogger.getInstance().log(TAG, e);
			}
		}
		return def;
	}

	protected boolean getBooleanOrDef(String field, boolean def){
		return getBooleanOrDef(mJSON, field, def);
	}

	protected int getIntOrDef(JSONObject jsonObject, String field, int def){
		if(jsonObject.has(field)){
			try {
				// org.json coerces numeric strings and doubles, so "12" gives 12 and 3.7 gives 3.
				// Anything else is logged and falls back to def.
				return jsonObject.getInt(field);
			} catch (JSONException e) {
				e.printStackTrace();
				QuabemexLogger.getInstance().log(TAG, "Read integer '" + field + "' from JSON...");
				QuabemexLogger.getInstance().log(TAG, e);
			}
		}
		return def;
	}

	protected int getIntOrDef(String field, int def){
		return getIntOrDef(mJSON, field, def);
	}

	public static class API_KEYS{
		public static final String KEY_ERROR_MESSAGE = "errorMessage";
		public static final String KEY_ERROR_CODE = "errorCode";
		/**
		 * The key "message" is used at three levels: top-level success message, tip message and
		 * exception message.
		 */
		public static final String KEY_SUCCESS_MESSAGE = "message";
		public static final String VALUE_MESSAGE_SUCCESS = "success";
		public static final String KEY_FORM_BUILDER = "formBuilder";
		public static final String KEY_SESSION_ID = "sid";
		public static final String KEY_IS_AUTH = "isAuth";
		public static final String KEY_TIPS_OBJ = "tips";
		public static final String KEY_TIPS_TITLE = "title";
		public static final String KEY_TIPS_MESSAGE = "message";
		public static final String KEY_PARAMS_OBJ = "params";
		public static final String KEY_PARAMS_NEW_REPLAY_ID = "newReplyId";
		public static final String KEY_PARAMS_NEED_TO_PAY = "need_pay";
		public static final String KEY_EXCEPTION_OBJ = "exception";
		public static final String KEY_EXCEPTION_MESSAGE = "message";
		public static final String KEY_EXCEPTION_TYPE = "type";
		public static final String KEY_EXCEPTION_CODE = "code";
	}


	public static class ResponseTips{

		private String mTitle;
		private String mMessage;

		public ResponseTips(String title, String message){
			mTitle = title;
			mMessage = message;
		}

		public String getTitle(){
			return mTitle;
		}

		public String getMessage(){
			return mMessage;
		}

		@Override
		public String toString() {
			return mTitle + ": " + mMessage;
		}
	}

	public static class ResponseError{

		private String mMessage;
		private String mType;
		private int mCode;

		/**
		 * Private, so an error can only come from parseException, which keeps isSuccesfull tied to
		 * the exception object.
		 */
		private ResponseError(String message, String type, int code) {
			mMessage = message;
			mType = type;
			mCode = code;
		}

		@Override
		public String toString() {
			// Formats as type.code: message, for example "X.3: text", with "null" for missing
			// parts.
			return mType + "." + String.valueOf(mCode) + ": " + mMessage;
		}
	}

	public static class ResponseTipsParams{
		private int mNewReplyId;
		private boolean mNeedToPay = false;

		public ResponseTipsParams(int newReplyId, boolean needToPay){
			mNewReplyId = newReplyId;
			mNeedToPay = needToPay;
		}

		public int getNewReplyId(){
			return mNewReplyId;
		}

		public boolean getNeedToPay(){
			return mNeedToPay;
		}

		@Override
		public String toString() {
			return "Reply id : " + mNewReplyId + "; need to pay: " + mNeedToPay;
		}
	}
}
