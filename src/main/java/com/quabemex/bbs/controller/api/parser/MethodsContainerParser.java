package com.quabemex.bbs.controller.api.parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse the answer of a methods container: one answer per request, in request order.
 */
public class MethodsContainerParser extends BaseApiResponseParser {

	private JSONArray mResponses;

	public MethodsContainerParser(JSONObject json) {
		super(json);
		if(json.has(API_KEYS.KEY_RESPONSE_CONTAINER)) {
			mResponses = getArrayOrNull(API_KEYS.KEY_RESPONSE_CONTAINER);
		}
	}

	/**
	 * Returns null when there is no i-th answer or it is not an object.
	 */
	public JSONObject getResponse(int i){
		if(mResponses == null){
			return null;
		}
		return mResponses.optJSONObject(i);
	}

	static class API_KEYS{
		static final String KEY_RESPONSE_CONTAINER = "sysResponsesContainer";
	}
}
