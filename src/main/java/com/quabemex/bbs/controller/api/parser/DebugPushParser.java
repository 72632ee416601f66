/*
 * Reads a "debugMode" flag on top of the base fields. It is false when absent or not a boolean,
 * and is read even for error responses.
 */
package com.quabemex.bbs.controller.api.parser;

import org.json.JSONObject;

public class DebugPushParser extends BaseApiResponseParser {

	private boolean mDebugMode = false;

	public DebugPushParser(JSONObject json) {
		super(json);
		mDebugMode = getBooleanOrDef(json, API_KEYS.KEY_DEBUG_MODE, false);
	}

	public boolean isDebugMode(){
		return mDebugMode;
	}

	static class API_KEYS{
		static final String KEY_DEBUG_MODE = "debugMode";
	}
}
