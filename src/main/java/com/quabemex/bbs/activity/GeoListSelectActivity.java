/*
 * Runs a geo-list picker whose loading view and GeoListFragment are switched by setState under a
 * GeoListSelectPresenter. An error hides both and opens a non-cancelable dialog whose OK reports
 * back to the presenter. The up button is ignored while loading and otherwise asks the presenter
 * to go back.
 */
package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.GeoListSelectPresenter;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.geolist.GeoListFragment;

public class GeoListSelectActivity extends BBSActivity<GeoListSelectPresenter> {

	public static final String ACTION_GEO_LIST_SELECT = "bbs.intent.action.geo.select";
	public static final String EXTRA_LEVEL = "bbs.intent.extra.selected.geolist.level";
	public static final String EXTRA_SELECTED_VARIANT = "bbs.intent.extra.selected.geolist.variant";

	public static final int STATE_LOADING = 1;
	public static final int STATE_VARIANTS_SELECT = 2;
	public static final int STATE_ERROR = 3;

	private GeoListFragment mFragment;
	private View mMainLoaderView;
	/**
	 * -1 means no state yet. Unlike in EditAnnounceActivity, every state passed to setState is
	 * stored here, including errors.
	 */
	private int mCurrState = -1;

	@Override
	protected GeoListSelectPresenter createPresenter() {
		return new GeoListSelectPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_geo_select);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mMainLoaderView = findViewById(R.id.activity_main_loading_view);
		mFragment = (GeoListFragment)
				getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
	}

	/**
	 * A repeated state is ignored, so a second STATE_ERROR does not open a second dialog. An
	 * unknown code changes no view but is still stored.
	 */
	public void setState(int state) {
		if (state == mCurrState) {
			return;
		}
		switch (state) {
			case STATE_LOADING:
				displayLoading();
				break;
			case STATE_VARIANTS_SELECT:
				displayVariants();
				break;
			case STATE_ERROR:
				displayError();
				break;
		}
		mCurrState = state;
	}

	private void displayLoading() {
		mMainLoaderView.setVisibility(View.VISIBLE);
		mFragment.setVisibility(View.GONE);
	}

	private void displayVariants() {
		mMainLoaderView.setVisibility(View.GONE);
		mFragment.setVisibility(View.VISIBLE);
	}

	private void displayError() {
		mMainLoaderView.setVisibility(View.GONE);
		mFragment.setVisibility(View.GONE);
		// If no dialog is returned, the screen is left with both the loader and the list hidden.
		ApiResponseDialog dialog = createDialog(true, true);
		if (dialog == null) {
			return;
		}
		// Because the dialog cannot be cancelled, OK is the only way out, and OK is what notifies
		// the presenter.
		dialog.setCancelable(false);
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onErrorDialogTimedOut();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {

			}
		});
		dialog.show(getSupportFragmentManager(), "messagedialog");
	}

	public GeoListFragment getFragment() {
		return mFragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// While loading, the up press is consumed but ignored.
				if (mCurrState != STATE_LOADING) {
					mPresenter.onBackRequest();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Checks for a null action bar, unlike setTitle.
	 */
	public void displayBackButton(boolean display) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(display);
		}
	}
}
