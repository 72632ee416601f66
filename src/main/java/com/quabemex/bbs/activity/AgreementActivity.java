package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.EmptyPresenter;

/**
 * Shows the user agreement. The text comes with the layout.
 */
public class AgreementActivity extends BBSActivity<EmptyPresenter> {

	private static final String TAG = AgreementActivity.class.getSimpleName();

	@Override
	protected EmptyPresenter createPresenter() {
		return new EmptyPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_agreement_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_agreement);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_agreement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				mPresenter.closeAndOpenParentActivity();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
