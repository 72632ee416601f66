/*
 * Parses a feed response, reading both the single "announce" through the parent and the
 * "announces" object. That object holds a title, a total count and an "items" array, and each item
 * goes through the parent's parseAnnounce. Items that fail to parse are skipped, so the list can
 * be shorter than the reported count.
 */
package com.quabemex.bbs.controller.api.parser;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse response annonces list, contains announces json array
 */
public class AnnouncesFeedParser extends AnnounceItemParser {

	private static final String TAG = "FeedApiResponseParser";

	protected String mTitle;
	protected int mFeedSize;
	protected List<Announce> mAnnounces;

	private int mTotalObjects;

	public AnnouncesFeedParser(JSONObject json) {
		super(json);
		if (mError != null) {
			return;
		}
		// getAnnounces stays null unless the response has an "announces" object and no exception
		// object.
		if(json.has(API_KEYS.KEY_ANNOUNCEC)) {
			parseAnnounces(getJSONOrNull(API_KEYS.KEY_ANNOUNCEC));
		}
	}

	public List<Announce> getAnnounces() {
		return mAnnounces;
	}

	public int getFeedSize(){
		return mTotalObjects;
	}

	protected void parseAnnounces(JSONObject announcesData){
		if(announcesData == null){
			return;
		}

		if(announcesData.has(API_KEYS.KEY_TITLE)) {
			mTitle = getStringOrNull(announcesData, API_KEYS.KEY_TITLE);
		}

		if(announcesData.has(API_KEYS.KEY_TOTAL)) {
			// getFeedSize returns this value: 0 when "count" is absent, or -1 when it is present
			// but not an integer.
			mTotalObjects = getIntOrDef(announcesData, API_KEYS.KEY_TOTAL, -1);
		}

		// Unlike the other helpers this one does not check has() first, so a missing "items" key
		// is logged as an exception and yields null.
		JSONArray json = getArrayOrNull(announcesData, API_KEYS.KEY_ITEMS);
		// The list is created before the array is checked, so a parsed feed without items gives an
		// empty list rather than null.
		mAnnounces = new ArrayList<Announce>();
		if(json != null && json.length() > 0){
			for(int i = 0; i < json.length(); i++){
				try {
					Announce announce = parseAnnounce(json.getJSONObject(i));
					// Both a null from parseAnnounce and a non-object item caught below skip just
					// that item.
					if(announce != null){
						mAnnounces.add(announce);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					QuabemexLogger.getInstance().log(TAG, "Getting announce item from arr...");
					QuabemexLogger.getInstance().log(TAG, e);
				}
			}
		}
	}

	public static class API_KEYS{
		public static final String KEY_TITLE = "title";
		public static final String KEY_TOTAL = "count";
		public static final String KEY_ITEMS = "items";

		public static final String KEY_ANNOUNCEC = "announces";
	}
}
