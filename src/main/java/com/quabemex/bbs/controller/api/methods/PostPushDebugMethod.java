/*
 * Describes a POST to the push/debug endpoint whose JSON body is the base class's body plus the
 * stored token under the key token, and logs that body before returning it.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPushDebugMethod extends BaseApiMethod {

    private static final String TAG = PostPushDebugMethod.class.getSimpleName();

    protected String mToken;

    public PostPushDebugMethod(String token) {
        mToken = token;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        JSONObject result = super.getPostJSONData();
        try {
            // If put fails, the trace is only printed and the body is still logged and returned,
            // just without the token.
            result.put(API_KEYS.KEY_TOKEN, mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        QuabemexLogger.getInstance().log(TAG, "Post json: " + result.toString());
        return result;
    }

    @Override
    public String getMethod() {
        return "push/debug";
    }

    static class API_KEYS {

        static final String KEY_TOKEN = "token";
    }
}
