package com.quabemex.bbs.controller.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiModel;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie store shared by every API request. It also takes the cookies of the WebView, so the
 * tracker the captcha page gives reaches the API.
 */
public class BBSCookieStore extends BasicCookieStore {

    private static final String TAG = BBSCookieStore.class.getSimpleName();

    public BBSCookieStore(Context context) {
        super();
    }

    /**
     * @return the tracker cookie's value, or null when there is none
     */
    public String getTrackerValue() {
        for (Cookie cookie : getCookies()) {
            if (BaseApiMethod.API_KEYS.KEY_TRACKER_COOKIE_NAME.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    public void printAllWebViewCookies() {
        String cookies = CookieManager.getInstance().getCookie(ApiModel.getInstance().getTrackerConfirmPageUrl());
        QuabemexLogger.getInstance().log(TAG, "WebView cookies: " + cookies);
    }

    /**
     * Adds the WebView's cookies for the url ("a=b; c=d") to this store, for the API host.
     */
    public void importCookiesFromWebView(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        String domain = ApiManager.getInstance().getApiHost(ApiModel.getInstance().getApiHostValue());
        for (String pair : cookies.split(";")) {
            int separator = pair.indexOf('=');
            if (separator < 1) {
                continue;
            }
            BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
            cookie.setDomain(domain);
            cookie.setPath("/");
            addCookie(cookie);
            QuabemexLogger.getInstance().log(TAG, "Imported cookie: " + cookie.getName());
        }
    }
}
