/*
 * POST request to "announce/{id}/complaint/" that adds the chosen complaint cause id to the
 * inherited JSON body under "complaintCause". The reply is handled by the base class parser.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostComplaintMethod extends BaseApiMethod {

    private static final String TAG = "PostComplaintMethod";
    
    private String mAnnounceId;
    private String mComplainId;

    public PostComplaintMethod(String announceId, String complaintId) {
        this.mAnnounceId = announceId;
        this.mComplainId = complaintId;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        // Starts from the base class body and adds one key to it.
        JSONObject post = super.getPostJSONData();
        try {
            // A JSONException here is logged, and the body is returned without the cause.
            post.put(ApiKey.COMPLAINT_ID, mComplainId);
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG,
                    "Paste complaint id to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        return post;
    }

    @Override
    public String getMethod() {
        // For announce "7" the path is "announce/7/complaint/"; the id is not repeated in the
        // body.
        return "announce/" + mAnnounceId + "/complaint/";
    }

    private static class ApiKey {
        public static final String COMPLAINT_ID = "complaintCause";
    }
}
