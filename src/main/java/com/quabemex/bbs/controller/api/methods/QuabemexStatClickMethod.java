/*
 * Sends a POST with a mail-statistics token to the mailstat/click path on a fixed statistics host,
 * outside the usual API host. Headers, body and URL are all built here from scratch instead of
 * extending the base class. The body carries only the token. The headers carry a JSON client
 * description and a JSON content type.
 */
package com.quabemex.bbs.controller.api.methods;

import android.net.Uri;

import com.quabemex.bbs.BuildConfig;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class QuabemexStatClickMethod extends BaseApiMethod {

    private final String TAG = QuabemexStatClickMethod.class.getCanonicalName();
    private String mMailStatToken;

    public static class API_KEYS {
        public static final String KEY_MAILSTAT_TOKEN = "token";

        public static final String HEADER_MAMBA_CLEINT = "Mamba-Client";
        public static final String KEY_PLATFORM_ANDROID = "android";
        public static final String KEY_BRAND_BBS = "BBS";
        public static final String KEY_PLATFORM = "platform";
        public static final String KEY_BRAND = "brand";
        public static final String KEY_BUILD = "build";
    }

    public QuabemexStatClickMethod(String mailStatToken) {
        mMailStatToken = mailStatToken;
    }

    public String getMailStatToken() {
        return mMailStatToken;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    /**
     * Only these two headers are sent. If building the JSON fails, nothing has been added yet, so
     * the list comes back empty.
     */
    @Override
    public List<Header> getHeaders() {
        List<Header> result = new ArrayList<Header>();
        JSONObject headerObj = new JSONObject();
        try {
            headerObj.put(API_KEYS.KEY_PLATFORM, API_KEYS.KEY_PLATFORM_ANDROID);
            headerObj.put(API_KEYS.KEY_BRAND, API_KEYS.KEY_BRAND_BBS);
            // The build is the app's numeric version code, so the header value is JSON text with
            // platform android, brand BBS and that number.
            headerObj.put(API_KEYS.KEY_BUILD, BuildConfig.VERSION_CODE);
            result.add(new BasicHeader(API_KEYS.HEADER_MAMBA_CLEINT, headerObj.toString()));
            result.add(new BasicHeader("Content-Type", "application/json"));
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG, "Failed build Mamba-Client header.", true);
        }
        return result;
    }

    @Override
    public JSONObject getPostJSONData() {
        // The body holds only the token and skips the parent's body. On failure it logs the error
        // and returns null.
        try {
            JSONObject json = new JSONObject();
            json.put(API_KEYS.KEY_MAILSTAT_TOKEN, getMailStatToken());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Build post JSON....");
            QuabemexLogger.getInstance().log(TAG, e);
            return null;
        }

    }

    @Override
    protected String getFullPath() {
        String method = getMethod();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getProtocol()).authority(getHost());
        builder.appendEncodedPath(method);
        return builder.toString();
    }

    @Override
    protected String getHost() {
        // Overrides the parent's host, so this request alone goes to the statistics server.
        return "statistics.example";
    }

    @Override
    public String getMethod() {
        return "mailstat/click";
    }
}
