package com.quabemex.bbs.activity;

import android.view.MenuItem;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.presenters.SearchParamsPresenter;
import com.quabemex.bbs.view.inputs.ConfirmPanel;
import com.quabemex.bbs.view.searchform.SimpleSearchFormFragment;

/**
 * Search parameters screen. The presenter drives it through setState with the STATE_* values
 * below; the confirm button starts the search.
 */
public class SearchParamsActivity extends FormActivity<SearchParamsPresenter, SimpleSearchFormFragment> {

	private static final String TAG = SearchParamsActivity.class.getSimpleName();
	public static final int STATE_SEARCHING = 3;
	public static final int STATE_ERROR = 4;

	/**
	 * Set by disableParentBehaviour: the up arrow is hidden and a home click is ignored.
	 */
	private boolean mParentBehaviourDisabled = false;

	@Override
	protected SearchParamsPresenter createPresenter() {
		return new SearchParamsPresenter();
	}

	@Override
	protected void initView() {
		initFormView(R.layout.activity_search_params_layout, R.string.title_search_params);

		mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
			@Override
			public void onConfirmClick() {
				mPresenter.onSearchRequest();
			}

			@Override
			public void onCancelClick() {
				onUpRequest();
			}
		});
	}

	/**
	 * Values not listed here are ignored and not recorded.
	 */
	public void setState(int state) {
		switch (state) {
			case STATE_LOADING_FORM:
				showLoading();
				break;
			case STATE_FORM_INPUT:
				showForm();
				break;
			case STATE_SEARCHING:
				showSendingProcess();
				break;
			case STATE_ERROR:
				showErrorDialog();
				break;
			default:
				return;
		}
		// The error dialog is shown over the current screen, so the state before it stays current.
		if (state != STATE_ERROR) {
			mCurrState = state;
		}
	}

	/**
	 * With a form on screen the user gets it back to search again; without one the screen closes
	 * once the dialog does.
	 */
	private void showErrorDialog() {
		final boolean hasForm = mCurrState == STATE_FORM_INPUT || mCurrState == STATE_SEARCHING;
		if (hasForm) {
			setState(STATE_FORM_INPUT);
		}
		// No message data is set for this screen, so the dialog shows the connection issue.
		boolean shown = showMessageDialog(true, new Runnable() {
			@Override
			public void run() {
				if (!hasForm) {
					finish();
				}
			}
		});
		if (!shown && !hasForm) {
			finish();
		}
	}

	public void disableParentBehaviour() {
		mParentBehaviourDisabled = true;
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private void onUpRequest() {
		if (!mParentBehaviourDisabled) {
			mPresenter.closeAndOpenParentActivity();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				onUpRequest();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void passSelectedVariantToGeoWidget(GeoListVariant variant) {
		mInputFragment.passSelectedVariantToGeoWidget(variant);
	}
}
