/*
 * POST request to "announce/confirm/" that adds the announce id ("id") and a token ("token") to
 * the inherited JSON body. The reply is handled by the base class parser.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostConfirmMethod extends BaseApiMethod {

    private static final String TAG = "PostConfirmMethod";

    private String mAnnounceId;
    private String mToken;

    public PostConfirmMethod(String announceId, String token) {
        this.mAnnounceId = announceId;
        this.mToken = token;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        // Starts from the base class body; both values are added to it.
        JSONObject post = super.getPostJSONData();
        try {
            post.put(ApiKey.ANNOUNCE_ID, mAnnounceId);
            // A null token makes org.json put remove the "token" key, so it is left out of the
            // body.
            post.put(ApiKey.TOKEN, mToken);
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG,
                    "Paste complaint id to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        return post;
    }

    @Override
    public String getMethod() {
        return "announce/confirm/";
    }

    private static class ApiKey {
        public static final String ANNOUNCE_ID = "id";
        public static final String TOKEN = "token";
    }
}
