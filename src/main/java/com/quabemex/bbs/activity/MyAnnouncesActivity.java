package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.EmptyPresenter;

/**
 * Hosts the list of the user's own announces. The list fragment has its own presenter, so this
 * screen only handles the toolbar.
 */
public class MyAnnouncesActivity extends BBSActivity<EmptyPresenter> {

	private static final String TAG = MyAnnouncesActivity.class.getSimpleName();

	@Override
	protected EmptyPresenter createPresenter() {
		return new EmptyPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_announces_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_my_announces);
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
