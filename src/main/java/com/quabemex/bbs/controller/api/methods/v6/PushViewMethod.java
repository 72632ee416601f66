/*
 * Reports that a push was viewed by sending a POST to "pushes/views/" whose JSON body holds the
 * push type alias and push id given to the constructor. The body is built by serialising a small
 * DTO with Gson and reparsing it as a JSONObject.
 */
package com.quabemex.bbs.controller.api.methods.v6;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushViewMethod extends BaseApi6Method{

	private static final String TAG = PushViewMethod.class.getSimpleName();

	private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

	private PushViewRequestDto mRequestDto;

	public PushViewMethod(String pushTypeAlias, int pushId){
		mRequestDto = new PushViewRequestDto(pushTypeAlias, pushId);
	}

	@Override
	protected Gson getGsonContext() {
		return ApiManager.getInstance().getGsonContext();
	}

	@Override
	public String getMethod() {
		return "pushes/views/";
	}

	@Override
	public HTTP_TYPE getType() {
		return HTTP_TYPE.POST;
	}

	@Override
	public JSONObject getPostJSONData() {
		try {
			// The Gson string is reparsed so the body fits the JSONObject contract. If parsing
			// fails, an empty object is sent instead of failing the request.
			return new JSONObject(getGsonContext().toJson(mRequestDto));
		} catch (JSONException e) {
			e.printStackTrace();
			sLogger.log(TAG, "Exception while build generic post body: ", true);
			return new JSONObject();
		}
	}

	/**
	 * Serialises as {"pushTypeAlias":"...","pushId":N} through the SerializedName keys.
	 */
	private class PushViewRequestDto{

		@SerializedName("pushTypeAlias")
		private String mPushTypeAlias;

		@SerializedName("pushId")
		private int mPushId;

		PushViewRequestDto(String pushTypeAlias, int pushId){
			mPushTypeAlias = pushTypeAlias;
			mPushId = pushId;
		}
	}

}
