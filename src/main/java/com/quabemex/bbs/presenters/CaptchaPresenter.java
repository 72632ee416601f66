/*
 * Shows a tracker confirmation page in the activity's WebView and reports success back to the
 * caller. On attach it builds the page URL from the configured confirm page plus a language id,
 * and adds the current tracker when the cookie store has one. It then plants an API-version cookie
 * for the page's domain and loads the URL with a TrackerConfirmClient. When the client sees a
 * navigation to a URL containing "action=success", the listener reads the WebView cookies for that
 * URL and, if an mmbTracker entry is present, imports the confirm page's cookies into the API
 * cookie store. It then sets RESULT_OK and finishes the activity.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabemex.bbs.activity.CaptchaActivity;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.ApiModel;

public class CaptchaPresenter extends ActivityPresenter<CaptchaActivity> {

    public static final String TAG = CaptchaPresenter.class.getSimpleName();

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    @Override
    public void onPresenterAttached() {
        configureWebView();
    }

    protected void configureWebView() {
        sLogger.log(TAG, "Configure WebView...");

        final String confirmPageUrl = buildPageUrl();

        sLogger.log(TAG, "Page to confirm human kind: " + confirmPageUrl);

        // Cookies are injected before loadUrl so the first request already carries the API-version
        // cookie.
        injectCookies();

        final WebView engine = mView.getWebView();
        engine.setWebViewClient(new TrackerConfirmClient(mWebClientListener));
        engine.loadUrl(confirmPageUrl);
    }

    /**
     * Injects infromation about api version into cookie store
     */
    protected void injectCookies() {
        // A host h gives the domain ".h", so the cookie covers h and its subdomains.
        final String domain = "." + Uri.parse(getConfirmPageUrl()).getHost();
        final String value = "mmbApiVersion=" + getApiVersion() + "; domain=" + domain;
        sLogger.log(TAG, "Set cookie: " + value);
        CookieManager.getInstance().setCookie(domain, value);
        // From Lollipop on, CookieManager.flush persists the cookie. Older releases sync through
        // CookieSyncManager, whose getInstance throws unless createInstance was called earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        BaseApiMethod.getCookieStore().printAllWebViewCookies();
    }

    protected String getApiVersion() {
        return ApiModel.getInstance().getApiVersion() + "." +
                ApiModel.getInstance().getPlatformId() + "." +
                ApiModel.getInstance().getAppVersion() + "." +
                ApiModel.getInstance().getBrandId();
    }

    private String buildPageUrl() {
        // buildUpon keeps any query already present in the configured URL. lang_id is always
        // appended, while tracker is added only when non-empty.
        final Uri.Builder uriBulder = Uri.parse(getConfirmPageUrl()).buildUpon();
        uriBulder.appendQueryParameter("lang_id", UserModel.getInstance().getLocaleId());
        final String tracker = getTrackerValue();
        if (!TextUtils.isEmpty(tracker)) {
            uriBulder.appendQueryParameter("tracker", tracker);
        }

        return uriBulder.build().toString();
    }

    protected String getConfirmPageUrl() {
        return ApiModel.getInstance().getTrackerConfirmPageUrl();
    }

    /**
     * Turns an empty store value into null, so callers see either a real tracker or null.
     */
    private String getTrackerValue() {
        final String cookie = BaseApiMethod.getCookieStore().getTrackerValue();
        sLogger.log(TAG, "Cookie tracker: " + cookie);
        if (TextUtils.isEmpty(cookie)) return null;
        return cookie;
    }

    /**
     * Input is the cookie header string for the success URL. Trace for "a=1; mmbTracker=abc; b=2":
     * the start is the index of the name, the end is the next ';' after it, and moving the start
     * past "mmbTracker=" gives "abc". The extracted value is logged, and then the WebView cookies
     * for the configured confirm page are imported into the API cookie store.
     */
    private void saveTracker(String cookie) {
        QuabemexLogger.getInstance().log(TAG, "Save tracker from cookie : " + cookie);
        final String trackerParamName = "mmbTracker=";
        if (cookie == null || cookie.indexOf(trackerParamName) < 0) {
            sLogger.log(TAG, "There is no tracker in WebView cookies jar");
        } else {
            int trackerIndexStart = cookie.indexOf(trackerParamName);
            int trackerIndexEnd = cookie.indexOf(";", trackerIndexStart);
            // the last cookie in the string has no trailing separator
            if (trackerIndexEnd < 0) {
                trackerIndexEnd = cookie.length();
            }
            trackerIndexStart += trackerParamName.length();
            final String tracker = cookie.substring(trackerIndexStart, trackerIndexEnd);
            sLogger.log(TAG, "Save tracker value: '" + tracker + "'");
            final String trackerConfirmPageUrl = ApiModel.getInstance().getTrackerConfirmPageUrl();
            BaseApiMethod.getCookieStore().importCookiesFromWebView(trackerConfirmPageUrl);
        }
    }

    /**
     * Cookies are read for the success URL itself, not the configured page, and this happens
     * before the activity closes with RESULT_OK.
     */
    private TrackerConfirmClient.CaptchaClientListener mWebClientListener = new TrackerConfirmClient.CaptchaClientListener() {
        @Override
        public void onTrackerConfirmed(String confirmUrl) {
            QuabemexLogger.getInstance().log(TAG, "On human detected: " + confirmUrl);
            saveTracker(CookieManager.getInstance().getCookie(confirmUrl));
            mView.setResult(Activity.RESULT_OK);
            mView.finish();
        }
    };

    public static class TrackerConfirmClient extends WebViewClient {

        public static final String TAG = CaptchaPresenter.TAG + "$" +
                TrackerConfirmClient.class.getSimpleName();

        private CaptchaClientListener mListener;

        public TrackerConfirmClient(CaptchaClientListener listener) {
            mListener = listener;
        }

        private boolean isCaptchaSucceed(String url) {
            // A plain substring test, so "action=success" anywhere in the URL counts. A null url
            // would throw.
            return url.contains("action=success");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            sLogger.log(TAG, "Should overrode url?: " + url);
            boolean isOverrodeUrlLoading = isCaptchaSucceed(url);
            sLogger.log(TAG, isOverrodeUrlLoading ? "Yes!" : "No.");
            // Every path returns false, so the WebView always loads the URL itself. Only the
            // success case also notifies the listener.
            if (isOverrodeUrlLoading) {
                onActionSuccess(url);
                return false;
            }
            return isOverrodeUrlLoading;
        }

        protected void onActionSuccess(String url) {
            sLogger.log(TAG, "On human detected");
            if (mListener != null) mListener.onTrackerConfirmed(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            sLogger.log(TAG, "On page finished : " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            sLogger.log(TAG, "On page started : " + url);
            super.onPageStarted(view, url, favicon);
        }

        private interface CaptchaClientListener {
            void onTrackerConfirmed(String confirmUrl);
        }
    }
}
