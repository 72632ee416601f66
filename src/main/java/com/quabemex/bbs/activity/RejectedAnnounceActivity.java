package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.RejectedAnnouncePresenter;

/**
 * Shows the announce rules, with a button to edit a rejected announce. Opened without an announce
 * it is the plain rules page.
 */
public class RejectedAnnounceActivity extends BBSActivity<RejectedAnnouncePresenter> {

	private static final String TAG = RejectedAnnounceActivity.class.getSimpleName();
	private Button mEditButton;

	@Override
	protected RejectedAnnouncePresenter createPresenter() {
		return new RejectedAnnouncePresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_rejected_announce_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mEditButton = (Button) findViewById(R.id.rejected_edit_button);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.onEditRequest();
			}
		});
		findViewById(R.id.rejected_debug_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.onDebugButtonClick();
			}
		});
	}

	/**
	 * The edit button is shown only for an announce that may be edited.
	 */
	public void setEditable(boolean editable) {
		mEditButton.setVisibility(editable ? View.VISIBLE : View.GONE);
	}

	public void showTitle(boolean show) {
		getSupportActionBar().setDisplayShowTitleEnabled(show);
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
