/*
 * POST request to "push/debug/is_on" that adds a token under "token" to the inherited JSON body
 * and parses the reply with DebugPushParser. The body is logged in full before it is returned.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.DebugPushParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostIsOnPushDebugMethod extends BaseApiMethod {

    private static final String TAG = "PostIsOnPushDebugMethod";


    private String mToken;

    public PostIsOnPushDebugMethod(String token) {
        this.mToken = token;
    }

    @Override
    public String getMethod() {
        return "push/debug/is_on";
    }

    @Override
    public JSONObject getPostJSONData() {
        // Starts from the base class body and adds only the token.
        JSONObject json = super.getPostJSONData();

        try {
            json.put(API_KEYS.KEY_TOKEN, mToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        QuabemexLogger.getInstance().log(TAG, "Post json: " + json.toString());
        return json;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new DebugPushParser(jsonResponse);
    }

    /**
     * Package-private so that only classes in this package see the key.
     */
    static class API_KEYS {
        static final String KEY_TOKEN = "token";
    }
}
