/*
 * Fetches one announce with a GET to "announce", adding id and password as query parameters after
 * lang_id and sid. AnnounceItemParser reads the response. Inside this class, API_KEYS refers to
 * the nested class below, not the base class's constants.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.AnnounceItemParser;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetAnnounceMethod extends BaseApiMethod {
    public static final String TAG = "GetAnnounceMethod";
    private String mId;
    private String mPassword;

    public GetAnnounceMethod(String id, String password) {
        mId = id;
        mPassword = password;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        List<NameValuePair> list = super.getUrlVars();

        // The base version never returns null; this guard covers an override between the two
        // classes.
        if (list == null) {
            list = new ArrayList<>();
        }

        BasicNameValuePair idPair = new BasicNameValuePair(API_KEYS.KEY_ID, mId);
        BasicNameValuePair passwordPair = new BasicNameValuePair(API_KEYS.KEY_PASSWORD, mPassword);
        list.add(idPair);
        list.add(passwordPair);

        return list;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject response) {
        return new AnnounceItemParser(response);
    }

    @Override
    public String getMethod() {
        return "announce";
    }

    /**
     * Hides BaseApiMethod.API_KEYS within this class, so only KEY_ID and KEY_PASSWORD can be
     * reached here through the short name.
     */
    public static class API_KEYS {
        public static final String KEY_ID = "id";
        public static final String KEY_PASSWORD = "password";
    }
}
