/*
 * Base for API calls sent with the Apache HTTP client. execute() asks getRequest() for a request
 * and sends it with the shared cookie store and the subclass headers, then turns the body into a
 * JSONObject. getRequest() picks GET, POST or DELETE from getType() and builds the URL in
 * getFullPath(): scheme, host, a version segment, the method path, the base query vars (lang_id,
 * and sid when present), then any query vars that were written into getMethod(). For POST,
 * attachPostData() sends getPostJSONData() as the body. The response parser is built lazily from
 * the stored JSON, and execute() clears both fields before each run.
 */
package com.quabemex.bbs.controller.api.methods;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.BBSCookieStore;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.ApiModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiMethod implements ApiMethod {
    private static final String TAG = "BaseAPIMethod";

    /**
     * Static, so one store is shared by all API method instances; while unset, requests go out
     * without a cookie store.
     */
    private static BBSCookieStore sCookieStore;

    protected BaseApiResponseParser mParser;
    protected String mExecutedUrl;

    protected JSONObject mJSONResponse;

    public static void setCookieStore(BBSCookieStore cookieStore) {
        sCookieStore = cookieStore;
    }

    public static BBSCookieStore getCookieStore() {
        return sCookieStore;
    }

    /**
     * abstract method defined request HTTP method
     */
    public abstract HTTP_TYPE getType();

    /**
     * abstract defines string path to API method
     *
     * @return String representation of API method
     */
    public abstract String getMethod();

    @NonNull
    public List<org.apache.http.Header> getHeaders() {
        return new ArrayList<>();
    }

    @Override
    public void execute(ApiManager apiManager) throws NetworkUnavailableException {
        QuabemexLogger log = QuabemexLogger.getInstance();
        log.log(TAG, "--- Execute method: " + getClass().getSimpleName());

        // Cleared first, so after a failed run getResponse() and getResponseParser() return null,
        // not results of an earlier run.
        mJSONResponse = null;
        mParser = null;
        try {
            HttpRequestBase request = getRequest();
            ApiManager.getInstance().pointAtApiUrl(request);

            mExecutedUrl = request.getURI().toString();
            // Cast to DefaultHttpClient because setCookieStore is not on the HttpClient interface;
            // a getClient() override must return that class.
            DefaultHttpClient client = (DefaultHttpClient) getClient();
            HttpContext httpContext = new BasicHttpContext();

            if (getCookieStore() != null) {
                client.setCookieStore(getCookieStore());
                // Set on both the client and the per-request context, so the context store is the
                // one the request uses.
                httpContext.setAttribute(ClientContext.COOKIE_STORE, getCookieStore());

                if (getCookieStore().getCookies().isEmpty()) {
                    log.log(TAG, "Cookie store is empty");
                } else {
                    for (Cookie cookie : getCookieStore().getCookies()) {
                        log.log(TAG, "Stored cookie : " + cookie.getName());
                    }
                }
            }
            List<Header> headersArray = getHeaders();
            for (Header header : headersArray) {
                request.addHeader(header);
                log.log(TAG, String.format("Header: %s %s", header.getName(), header.getValue()));
            }

            HttpResponse response = client.execute(request, httpContext);
            mJSONResponse = getJSONResponse(response);
            if(mJSONResponse == null) {
                log.log(TAG, "Url: " + mExecutedUrl + " Does not return json", true);
                return;
            }
            log.log(TAG, "Response JSON: ");
            log.log(TAG, mJSONResponse.toString());

        } catch (UnknownHostException e) {
            throw new NetworkUnavailableException();
        } catch (IOException e) {
            e.printStackTrace();
            log.log(TAG, e);
        }
        log.log(TAG, "--- " + getClass().getSimpleName() + " executed");
    }

    /**
     * Receiving HttpResponse and switch it to JSONObject
     *
     * @return JSONObject || null
     */
    protected JSONObject getJSONResponse(HttpResponse response) {
        // Returns null when there is no entity, on a read error, or when the body is not a JSON
        // object.
        QuabemexLogger.getInstance().log(TAG, response.getStatusLine().toString());

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            QuabemexLogger.getInstance().log(TAG, "Empty response");
            return null;
        }

        JSONObject jsonObject = null;
        InputStream in = null;
        String responseText = null;

        try {
            in = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Each line gets a trailing newline; this does not change what the JSON parser
            // accepts.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            in.close();
            responseText = sb.toString();
            jsonObject = new JSONObject(responseText);

        } catch (IOException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
            QuabemexLogger.getInstance().log(TAG, "Response text: " + responseText);
        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Parsing response: ");
            QuabemexLogger.getInstance().log(TAG, e);
            QuabemexLogger.getInstance().log(TAG, "Response text: " + responseText);
        } finally {
            // The stream may already be closed after a successful read; closing it here covers the
            // paths that throw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    QuabemexLogger.getInstance().log(TAG, e);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns depends on concrete HTTP_TYPE request with correct params
     *
     * @return {@link HttpRequestBase}
     */
    protected HttpRequestBase getRequest() {
        HttpRequestBase method = null;

        String path = getFullPath();

        QuabemexLogger.getInstance().log(TAG, getType() + "; Path: " + path);
        // Only POST gets a body; GET and DELETE carry their parameters in the URL alone.
        switch (getType()) {
            case GET: {
                method = new HttpGet(path);
                break;
            }
            case POST: {
                method = new HttpPost(path);
                attachPostData((HttpPost) method);
                break;
            }
            case DELETE: {
                method = new HttpDelete(path);
                break;
            }
            default: {
                throw new IllegalArgumentException("Undefined type of request");
            }
        }

        return method;
    }

    public String getExecutelUrl() {
        return mExecutedUrl;
    }

    /**
     * Client which will send data

     * @return HttpClient
     */
    protected HttpClient getClient() {
        return new DefaultHttpClient();
    }

    /**
     * Method splitted query vars from main URL
     *
     * @param url String represented URL
     * @return List<{@link NameValuePair}>
     */
    protected List<NameValuePair> extractVars(String url) {
        List<NameValuePair> vars = new ArrayList<NameValuePair>();

        Uri uri = Uri.parse(url);

        if (uri.getQueryParameterNames().size() > 0) {
            QuabemexLogger.getInstance().log(TAG, "Method value already have vars: " + uri.getQueryParameterNames().size());
            for (String varKey : uri.getQueryParameterNames()) {
                vars.add(new BasicNameValuePair(varKey, uri.getQueryParameter(varKey)));
            }
            return vars;
        }

        QuabemexLogger.getInstance().log(TAG, "Method value clear. Append vars");
        return null;
    }

    protected String getFullPath() {
        String fullUrl = getMethod();
        String path;

        // Check query vars in method URLs
        List<NameValuePair> varsList = extractVars(fullUrl);
        if (varsList != null) {
            // Cuts at the first '?', so the method path itself must not contain one.
            path = fullUrl.substring(0, fullUrl.indexOf("?")); // exclude vars from method
        } else {
            path = fullUrl; // use full url path as it is
        }

        Uri.Builder builer = new Uri.Builder();

        builer
                .scheme(getProtocol())
                .authority(getHost())
                .appendEncodedPath(getApiVersionPath())
                .appendEncodedPath(path)
                ;

        // METHOD: Append base params each request.
        // KEY: {lang_id, sid}

        if (!builer.toString().endsWith("/")) {
            builer.appendPath("");
        }

        collectBaseParams(builer);

        if (varsList != null) {
            appendVars(varsList, builer);
        }

        return builer.toString();
    }

    protected String getProtocol() {
        return "https";
    }

    protected String getHost() {
        return ApiModel.getInstance().getApiHostValue();
    }

    protected String getApiVersionPath() {
        return "v" + ApiModel.getInstance().getApiVersion()
                + "." + ApiModel.getInstance().getPlatformId()
                + "." + ApiModel.getInstance().getAppVersion()
                + "." + ApiModel.getInstance().getBrandId()
                ;
    }

    private Uri.Builder collectBaseParams(Uri.Builder builer) {
        List<NameValuePair> params = getUrlVars();

        return appendVars(params, builer);
    }

    /**
     * Appends in list order; a null or empty list leaves the builder unchanged.
     */
    private Uri.Builder appendVars(List<NameValuePair> params, Uri.Builder builer) {
        if (params == null || params.size() < 1) {
            return builer;
        }

        for (NameValuePair nameValue : params) {
            builer.appendQueryParameter(nameValue.getName(), nameValue.getValue());
        }

        return builer;
    }

    /**
     * Method collect needable vars for each request
     *
     * @return List<{@link NameValuePair}>
     */
    protected List<NameValuePair> getUrlVars() {
        // lang_id is always sent; sid only when the session is non-null and non-empty.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(API_KEYS.KEY_LANG_ID, UserModel.getInstance().getLocaleId()));

        String sessionId = UserModel.getInstance().getSession(); // null || String

        if (sessionId != null && sessionId.length() > 0) {
            params.add(new BasicNameValuePair(API_KEYS.KEY_SESSION_ID, sessionId));
        }

        return params;
    }

    /**
     * A null body from getPostJSONData() means the POST goes out with no entity; an encoding
     * failure is logged and the request is still sent without a body.
     */
    protected void attachPostData(HttpPost method) {
        JSONObject jsonObject = getPostJSONData();
        if (jsonObject == null) {
            return;
        }
        StringEntity entity;
        try {
            QuabemexLogger.getInstance().log(TAG,"POST JSON: " + jsonObject.toString());
            entity = new StringEntity(jsonObject.toString(), "utf-8");
            // The body is declared as text/json and encoded as UTF-8.
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "text/json"));
            method.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG,"Create post Entity...");
            QuabemexLogger.getInstance().log(TAG,e);
        }
    }

    /**
     * Method return JSONObject with needable base added data
     *
     * @return jsonObject || null
     */
    public JSONObject getPostJSONData() {
        // Unlike getUrlVars(), sid is added whenever the session is non-null, even when it is
        // empty; dateType comes from getDateType().
        JSONObject postData = new JSONObject();
        try {
            postData.put(API_KEYS.KEY_LANG_ID, UserModel.getInstance().getLocaleId());
            postData.put(API_KEYS.KEY_DATE_TYPE, getDateType());

            String sessionId = UserModel.getInstance().getSession();
            if (sessionId != null) {
                postData.put(API_KEYS.KEY_SESSION_ID, sessionId);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            QuabemexLogger.getInstance().log(TAG,"Build post JSON...");
            QuabemexLogger.getInstance().log(TAG,ex);
        }
        return postData;
    }

    @Override
    public JSONObject getResponse() {
        return mJSONResponse;
    }

    @Override
    public BaseApiResponseParser getResponseParser() {
        // Builds the parser once per response and caches it; returns null before a response
        // exists.
        if (mJSONResponse == null) {
            return null;
        }

        if (mParser != null) {
            return mParser;
        }

        mParser = createParser(mJSONResponse);

        return mParser;
    }

    public boolean getIsSessionIdAvailable() {
        if (getResponseParser() == null) {
            return false;
        }

        // Calls getResponseParser() several times, which is cheap because the parser is cached
        // after the first call.
        return getResponseParser().getSessionId() != null && !getResponseParser().getSessionId().isEmpty();
    }

    /**
     * Defined parsing for each type of request.
     */
    public void parseResponse(JSONObject response) {
        QuabemexLogger.getInstance().log(TAG,"Parse response: " + response);
        mJSONResponse = response;
        mParser = createParser(mJSONResponse);

        QuabemexLogger.getInstance().log(TAG,"Parser: " + mParser);
    }

    protected BaseApiResponseParser createParser(JSONObject response) {
        return new BaseApiResponseParser(response);
    }

    /**
     * Method in case override
     * allow interface set which type of date sending to server
     * (standard date type consider as timestamp)
     *
     * @return (utc|human|timestamp) KEY;
     */
    protected String getDateType() {
        return API_KEYS.KEY_DATE_TYPE_TIMESTAMP;
    }

    /**
     * Class defines keys constant used in API
     */
    public static class API_KEYS {
        public static final String KEY_LANG_ID = "lang_id";
        public static final String KEY_SESSION_ID = "sid";
        public static final String KEY_DATE_TYPE = "dateType";
        public static final String KEY_TRACKER = "tracker";
        public static final String KEY_INSTALL_ID = "installationId";
        public static final String KEY_IS_AUTH = "isAuth";
        public static final String KEY_ANNOUNCE_ID = "announceId";
        public static final String KEY_ANNOUNCE_REPLY_ID = "replyId";
        public static final String KEY_TRACKER_COOKIE_NAME = "mmbTracker";
        public static final String KEY_VERSION_COOKIE_NAME = "mmbApiVersion";

        public static final String KEY_DATE_TYPE_UTC = "utc";
        public static final String KEY_DATE_TYPE_HUMAN = "human";
        public static final String KEY_DATE_TYPE_TIMESTAMP = "timestamp";
    }

    /**
     * Enum of avaliable HTTP API calls method
     */
    public enum HTTP_TYPE {GET, POST, DELETE}

    ;
}
