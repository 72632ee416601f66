package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.CaptchaPresenter;

/**
 * Shows the captcha page. The presenter sets RESULT_OK and finishes once the page reports
 * success; leaving by up or back gives RESULT_CANCELED.
 */
public class CaptchaActivity extends BBSActivity<CaptchaPresenter> {

	private static final String TAG = CaptchaActivity.class.getSimpleName();
	private WebView mWebView;

	@Override
	protected CaptchaPresenter createPresenter() {
		return new CaptchaPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_captcha_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_captcha);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
	}

	public WebView getWebView() {
		return mWebView;
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				cancel();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
