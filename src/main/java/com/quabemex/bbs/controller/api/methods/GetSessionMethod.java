/*
 * GET request to "session" that sends up to three optional values as URL vars: a token, a device
 * id and a previous session id. Each is added only when non-empty. No response parser is chosen
 * here, so the reply is handled by whatever the base class does.
 */
package com.quabemex.bbs.controller.api.methods;

import android.text.TextUtils;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSessionMethod extends BaseApiMethod {

    private final static String TAG = "GetSessionMethod";

    private String mToken = null;
    private String mPrevSid = null;
    private String mDeviceId = null;

    public GetSessionMethod(String token, String deviceId, String prevSid) {
        this.mToken = token;
        this.mPrevSid = prevSid;
        this.mDeviceId = deviceId;
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        // Starts from a new empty list rather than super.getUrlVars(), so no base class URL vars
        // are included in this request.
        List<NameValuePair> vars = new ArrayList<NameValuePair>();

        // Null and empty strings are both skipped. When all three are empty, the request carries
        // no parameters at all.
        if (!TextUtils.isEmpty(mToken)) {
            QuabemexLogger.getInstance().log(TAG, "Add token to request vars");
            NameValuePair token = new BasicNameValuePair(API_KEYS.KEY_TOKEN,
                    mToken);
            vars.add(token);
        }

        if (!TextUtils.isEmpty(mDeviceId)) {
            QuabemexLogger.getInstance().log(TAG, "Add device id to request vars");
            vars.add(new BasicNameValuePair(API_KEYS.KEY_DEVICE_ID, mDeviceId));
        }

        if (!TextUtils.isEmpty(mPrevSid)) {
            QuabemexLogger.getInstance().log(TAG,
                    "Add sid to request vars");
            // The previous session id is sent under the literal key "sid", which is not kept in
            // API_KEYS.
            vars.add(new BasicNameValuePair("sid", mPrevSid));
        }

        return vars;
    }

    @Override
    public String getMethod() {
        return "session";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    public static class API_KEYS {

        public static final String KEY_TOKEN = "token";
        public static final String KEY_DEVICE_ID = "deviceId";
    }
}
