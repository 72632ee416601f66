/*
 * Sets up a WebViewActivity's WebView and loads the page named by the launching intent, keeping
 * navigation inside the WebView only for hosts in the fixed domain. On attach it installs the
 * link-filtering client, enables JavaScript and DOM storage, and then handles the current intent.
 * Later intents go through the same onNewIntent path. An intent without the URI extra closes the
 * activity.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quabemex.bbs.activity.WebViewActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.Locale;

public class WebViewPresenter extends ActivityPresenter<WebViewActivity> {

    private static final String TAG = WebViewPresenter.class.getSimpleName();
    private static QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private static final String DOMAIN = "bulletinboard.example";

    /**
     * Returning false lets the WebView load the link itself; any other link is handed to the
     * system as an ACTION_VIEW intent, and returning true cancels the WebView load.
     */
    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isSupportable = isSupportableUrl(url);
            sLogger.log(TAG, "shouldOverrideUrlLoading: " + url + " [" + String.valueOf(isSupportable) + "]");

            if (isSupportable) {
                return false;
            } else {
                getView().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        }
    };

    @Override
    protected void onPresenterAttached() {
        // The client and settings are applied before the intent is handled, so the first page
        // already loads with them.
        initWebView(mView.getWebView());

        onNewIntent(mView.getIntent());
    }

    private void initWebView(WebView webView) {
        webView.setWebViewClient(mWebClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String title = intent.getStringExtra("bbs.activity.extra.title");
        if (!TextUtils.isEmpty(title)) {
            getView().setTitle(title);
        }

        final Uri uri = getUri(intent);
        if (uri == null) {
            sLogger.log(TAG, "Empty intent", true);
            mView.finish();
            return;
        }

        mView.displayPage(uri);
    }

    private Uri getUri(Intent intent) {
        if (intent.hasExtra("bbs.activity.extra.uri")) {
            return intent.getParcelableExtra("bbs.activity.extra.uri");
        } else {
            return null;
        }
    }

    public boolean isSupportableUrl(String url) {
        if (url == null) {
            return false;
        }
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        final String normalizedHost = host.toLowerCase(Locale.US);
        return normalizedHost.equals(DOMAIN) || normalizedHost.endsWith("." + DOMAIN);
    }
}
