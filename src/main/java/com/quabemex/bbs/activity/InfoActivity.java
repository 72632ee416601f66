/*
 * Shows label and value rows, appended to a vertical container, plus a switch for push debug mode,
 * with the values supplied by an InfoPresenter. Each change to the switch is passed to the
 * presenter. The presenter can also set the switch, or hide it.
 */
package com.quabemex.bbs.activity;

import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.InfoPresenter;
import com.quabemex.bbs.view.utils.ToastBuilder;

public class InfoActivity extends BBSActivity<InfoPresenter> {

	private static final String TAG = InfoActivity.class.getSimpleName();
	private LinearLayout mContainer;
	private Switch mPushDebugSwitcher;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_info_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mPushDebugSwitcher = (Switch) findViewById(R.id.switcher_push_debug);
		mPushDebugSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QuabemexLogger.getInstance().log(TAG, "setOnCheckedChangeListener");
				getPresenter().onDebugModeSwitched(isChecked);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The leading newline puts a blank line above each label.
	 */
	private View getViewLabel(String label) {
		TextView header = new TextView(getBaseContext());
		header.setText("\n" + label + ": ");
		return header;

	}

	/**
	 * Null or empty values show as "-". The text is selectable so it can be copied.
	 */
	private View getViewValue(String value) {
		TextView header = new TextView(getBaseContext());
		header.setTextIsSelectable(true);
		header.setText(TextUtils.isEmpty(value) ? "-" : value);
		return header;
	}

	public void display(@StringRes int title, String value) {
		display(getString(title), value);
	}

	/**
	 * Each call appends a label and a value. Nothing is ever removed, so repeated calls add more
	 * rows.
	 */
	public void display(String title, String value) {
		mContainer.addView(getViewLabel(title));
		mContainer.addView(getViewValue(value));
	}

	/**
	 * setChecked runs the change listener when the state actually flips, so this can also call
	 * onDebugModeSwitched.
	 */
	public void displayDebugMode(boolean debug) {
		mPushDebugSwitcher.setChecked(debug);
	}

	@Override
	protected InfoPresenter createPresenter() {
		return new InfoPresenter();
	}

	public void displayMessage(String message) {
		ToastBuilder.getInstance().buildBottomToast(this, message).show();
	}

	public void hideDebugModeSwitcher() {
		mPushDebugSwitcher.setVisibility(View.GONE);
	}

}
