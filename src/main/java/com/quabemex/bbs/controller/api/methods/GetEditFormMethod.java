/*
 * POST request to "announce/editForm/" that sends an announce id and password as a JSON body, with
 * the reply parsed by EditAnnounceResponseParser. Subclasses can call super.getPostJSONData() to
 * start from this body and add their own fields. PostEditFormMethod does this, as shown further
 * on.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.EditAnnounceResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEditFormMethod extends BaseApiMethod {

    private static final String TAG = "GetEditFormMethod";

    protected String mId;
    protected String mPassword;

    public GetEditFormMethod(String id, String password) {
        super();
        mId = id;
        mPassword = password;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new EditAnnounceResponseParser(jsonResponse);
    }

    @Override
    public String getMethod() {
        return "announce/editForm/";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        try {
            JSONObject postJsonObject = new JSONObject();
            postJsonObject.put("id", mId);
            postJsonObject.put("password", mPassword);
            return postJsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Build post JSON....");
            QuabemexLogger.getInstance().log(TAG, e);
            return null;
        }
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Takes the key constants of GetAnnounceMethod.API_KEYS unchanged and adds none of its own.
     */
    public static class API_KEYS extends GetAnnounceMethod.API_KEYS {

    }
}
