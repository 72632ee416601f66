/*
 * Shows a web page in a WebView under a toolbar with an up button, while a WebViewPresenter
 * supplies the address through displayPage and handles up navigation. On Lollipop or later,
 * initView also labels the task in the recents screen with the app name.
 */
package com.quabemex.bbs.activity;

import android.app.ActivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.WebViewPresenter;

public class WebViewActivity extends BBSActivity<WebViewPresenter> {

    public static final String EXTRA_URI = "bbs.activity.extra.uri";
    public static final String EXTRA_TITLE = "bbs.activity.extra.title";

    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Static logger shared by all instances; it records each address before loading.
     */
    private static QuabemexLogger sLogger = QuabemexLogger.getInstance();
    private WebView mWebView;

    @Override
    protected WebViewPresenter createPresenter() {
        return new WebViewPresenter();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.web_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(getString(R.string.app_name));
            setTaskDescription(tDesc);
        }
    }

    /**
     * Returns the view bound in initView, so it is null before that runs.
     */
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agreement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes to the presenter instead of default up navigation; all other items go
        // to the superclass.
        if (id == android.R.id.home) {
            mPresenter.closeAndOpenParentActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the address, then loads its string form.
     */
    public void displayPage(Uri uri) {
        sLogger.log(TAG, "Display page: " + uri.toString());
        mWebView.loadUrl(uri.toString());
    }
}
