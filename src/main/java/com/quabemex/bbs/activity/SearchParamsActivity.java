package com.quabemex.bbs.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.presenters.SearchParamsPresenter;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.inputs.ConfirmPanel;
import com.quabemex.bbs.view.searchform.SimpleSearchFormFragment;

/**
 * Search parameters screen. The presenter drives it through setState with the STATE_* values
 * below; the confirm button starts the search.
 */
public class SearchParamsActivity extends BBSActivity<SearchParamsPresenter> {

	private static final String TAG = SearchParamsActivity.class.getSimpleName();
	public static final int STATE_LOADING_FORM = 1;
	public static final int STATE_FORM_INPUT = 2;
	public static final int STATE_SEARCHING = 3;
	public static final int STATE_ERROR = 4;

	private View mLoadingView;
	private ConfirmPanel mConfirmPanel;
	private SimpleSearchFormFragment mInputFragment;
	/**
	 * -1 means no state has been set yet. This field never holds STATE_ERROR.
	 */
	private int mCurrState = -1;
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
		setContentView(R.layout.activity_search_params_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_search_params);
		mLoadingView = findViewById(R.id.activity_main_loading_view);
		mConfirmPanel = (ConfirmPanel) findViewById(R.id.activity_confirm_panel);
		mInputFragment = (SimpleSearchFormFragment)
				getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
		mInputFragment.setListener(new FormBuilderFragment.OnFormUpdatedListener() {
			@Override
			public void onFormValuesChanged(FormBuilderFragment formBuilderFragment, Field field) {

			}

			@Override
			public void onFormValidStateChanged(FormBuilderFragment formBuilderFragment, boolean isValid) {
				onFormValidationChanged(isValid);
			}
		});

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

	public SimpleSearchFormFragment getFragment() {
		return mInputFragment;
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
				showSearchProcess();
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

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mConfirmPanel.setVisibility(View.GONE);
		mInputFragment.setVisibility(View.GONE);
	}

	private void showForm() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// Searching put the confirm panel into its loading state, so restore it from the form's
		// current validity.
		mConfirmPanel.setState(mInputFragment.getIsFormValid() ? 2 : 1);
		mInputFragment.setEnabled(true);
	}

	private void showSearchProcess() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// confirm panel loading state
		mConfirmPanel.setState(3);
		mInputFragment.setEnabled(false);
	}

	private void onFormValidationChanged(boolean isValid) {
		// While searching the panel keeps its loading state; showForm reads the validity later.
		if (mCurrState == STATE_FORM_INPUT) {
			// 2 - active, 1 - inactive
			mConfirmPanel.setState(isValid ? 2 : 1);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GeoSelectWidget starts the geo list for a result; the host passes the picked variant on.
		if (requestCode == GeoSelectWidget.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			GeoListVariant variant = data.getParcelableExtra(GeoListSelectActivity.EXTRA_SELECTED_VARIANT);
			if (variant != null) {
				mInputFragment.passSelectedVariantToGeoWidget(variant);
			}
		}
	}
}
