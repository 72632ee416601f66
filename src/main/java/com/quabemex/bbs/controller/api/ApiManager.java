package com.quabemex.bbs.controller.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quabemex.bbs.controller.actions.commands.AuthorizationFixCmd;
import com.quabemex.bbs.controller.actions.commands.GetSessionCmd;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

import java.net.URI;

/**
 * Shared API state: the Gson context, the session kept from responses and the mapping of API
 * errors onto ErrorCase values. The HTTP calls themselves are made by the methods.
 */
public class ApiManager {

    private static final String TAG = ApiManager.class.getSimpleName();
    private static final String SESSION_REQUIRED = "SessionRequired";
    /**
     * Setting that points every request at another scheme, host and port (e.g. this machine).
     */
    private static final String API_URL_SETTING = "bbs.api.url";

    private static final ApiManager sInstance = new ApiManager();

    private final Gson mGson = new Gson();

    public enum ErrorCase {
        ConnectionIssue,
        UnknownError,
        IpBlocked,
        CaptchaRequired,
        DeviceBlocked,
        PermissionDenied,
        NotExist,
        PurchaseIgnoredByApi;

        /**
         * True for the cases BlockersController can fix.
         */
        public boolean isBlocking() {
            return this == IpBlocked || this == CaptchaRequired || this == DeviceBlocked
                    || this == PermissionDenied || this == NotExist;
        }
    }

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return sInstance;
    }

    public Gson getGsonContext() {
        return mGson;
    }

    /**
     * Keeps the session a response carries. When the server asks for a session, a new one is
     * requested at once; returns true if it was given, so the caller repeats its request.
     */
    public synchronized boolean handleResponse(BaseApiResponseParser parser) {
        if (parser == null) {
            return false;
        }
        String sessionId = parser.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            UserModel.getInstance().setSession(sessionId);
            if (parser.getJSONResponse().has(BaseApiResponseParser.API_KEYS.KEY_IS_AUTH)) {
                UserModel.getInstance().setAuth(parser.getAuth());
            }
            UserModel.getInstance().save();
        }
        if (parser.getErrorCode() > 0 && SESSION_REQUIRED.equals(getExceptionType(parser))) {
            QuabemexLogger.getInstance().log(TAG, "Session required. Get new session");
            GetSessionCmd getSessionCmd = new GetSessionCmd(null, -1);
            getSessionCmd.run();
            // A start that could not reach the server left no anonymous user; it is made now.
            if (getSessionCmd.getSuccessful() && !UserModel.getInstance().isAuthTokenAvailable()) {
                new AuthorizationFixCmd(null, -1).run();
            }
            return getSessionCmd.getSuccessful();
        }
        return false;
    }

    /**
     * Never returns null: no response is a connection issue, an exception type that names a case
     * is that case, and anything else is an unknown error.
     */
    public ErrorCase parseError(BaseApiResponseParser parser) {
        if (parser == null) {
            return ErrorCase.ConnectionIssue;
        }
        String type = getExceptionType(parser);
        for (ErrorCase errorCase : ErrorCase.values()) {
            if (errorCase != ErrorCase.ConnectionIssue && errorCase.name().equals(type)) {
                return errorCase;
            }
        }
        AnalyticsEventsListener.getInstance().onUnknownError(parser.getErrorCode());
        return ErrorCase.UnknownError;
    }

    private String getExceptionType(BaseApiResponseParser parser) {
        JSONObject exception = parser.getJSONResponse().optJSONObject(BaseApiResponseParser.API_KEYS.KEY_EXCEPTION_OBJ);
        return exception == null ? null : exception.optString(BaseApiResponseParser.API_KEYS.KEY_EXCEPTION_TYPE, null);
    }

    /**
     * The host requests go to: the setting's host when it is set.
     */
    public String getApiHost(String host) {
        String apiUrl = System.getProperty(API_URL_SETTING);
        return apiUrl == null ? host : URI.create(apiUrl).getHost();
    }

    /**
     * With the setting, sends the request to its scheme, host and port, keeping path and query.
     */
    public void pointAtApiUrl(HttpRequestBase request) {
        String apiUrl = System.getProperty(API_URL_SETTING);
        if (apiUrl == null) {
            return;
        }
        URI target = URI.create(apiUrl);
        URI uri = request.getURI();
        request.setURI(URI.create(target.getScheme() + "://" + target.getRawAuthority() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
    }
}
