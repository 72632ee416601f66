/*
 * Parses a response listing complaint causes into ComplaintsData, each cause giving an id and a
 * text. The list is all or nothing: a missing "causes" array or any cause without "causeId" or
 * "text" throws, is logged, and leaves getComplaints returning null. A response with an exception
 * object is not parsed further and also yields null.
 */
package com.quabemex.bbs.controller.api.parser;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.complaints.Complaint;
import com.quabemex.bbs.model.api.complaints.ComplaintsData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsResponseParser extends BaseApiResponseParser{

	private static final String TAG = ComplaintsResponseParser.class.getSimpleName();
	private ComplaintsData mComplaintsData;

	public ComplaintsResponseParser(JSONObject json) {
		super(json);
		if(getError() != null) return;

		parseData(json);
	}

	private void parseData(JSONObject response){
		try {
			// The try wraps the whole loop, so one bad entry discards all causes, not just that
			// entry.
			JSONArray causesArray = response.getJSONArray(ApiKey.CAUSES);
			List<Complaint> complaints = new ArrayList<>();
			for(int i = 0; i < causesArray.length(); i++){
				complaints.add(parseComplaint(causesArray.getJSONObject(i)));
			}
			mComplaintsData = new ComplaintsData(complaints);
		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Parse complaints array...");
			QuabemexLogger.getInstance().log(TAG, e);
		}
	}

	private Complaint parseComplaint(JSONObject jsonObject) throws JSONException {
		// getString coerces non-string values, so a numeric causeId comes back as its text form.
		String complaintId = jsonObject.getString(ApiKey.CAUSE_ID);
		String text = jsonObject.getString(ApiKey.TEXT);
		return new Complaint(complaintId, text);
	}

	public ComplaintsData getComplaints(){
		return mComplaintsData;
	}

	private static class ApiKey{
		public static final String CAUSES = "causes";
		public static final String CAUSE_ID = "causeId";
		public static final String TEXT = "text";
	}
}
