package com.quabemex.bbs.controller.api.parser;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListData;
import com.quabemex.bbs.model.api.geo.GeoListVariant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse one level of the geo list: its name and its variants.
 */
public class GeolistApiResponseParser extends BaseApiResponseParser {

	private static final String TAG = GeolistApiResponseParser.class.getSimpleName();

	private GeoListData mVariants;

	public GeolistApiResponseParser(JSONObject json) {
		super(json);
		// An error response leaves mVariants null.
		if(mError != null){
			return;
		}

		parseVariants(json);
	}

	/**
	 * A missing "variants" array or one malformed variant drops the whole list and leaves
	 * mVariants null. "name", "isLast" and "displayName" are optional.
	 */
	private void parseVariants(JSONObject json){
		try {
			JSONArray variantsArray = json.getJSONArray(API_KEYS.KEY_VARIANTS);
			List<GeoListVariant> variants = new ArrayList<GeoListVariant>();
			for(int i = 0; i < variantsArray.length(); i++){
				JSONObject variant = variantsArray.getJSONObject(i);
				variants.add(new GeoListVariant(variant.getString(API_KEYS.KEY_KEY),
						variant.getString(API_KEYS.KEY_VALUE),
						variant.optBoolean(API_KEYS.KEY_IS_LAST, false),
						getStringOrNull(variant, API_KEYS.KEY_DISPLAY_NAME)));
			}
			mVariants = new GeoListData(getStringOrNull(json, API_KEYS.KEY_NAME), variants);
		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Parse geo variants...");
			QuabemexLogger.getInstance().log(TAG, e);
		}
	}

	public GeoListData getVariants(){
		return mVariants;
	}

	private static class API_KEYS{
		static final String KEY_NAME = "name";
		static final String KEY_VARIANTS = "variants";
		static final String KEY_KEY = "key";
		static final String KEY_VALUE = "value";
		static final String KEY_IS_LAST = "isLast";
		static final String KEY_DISPLAY_NAME = "displayName";
	}
}
