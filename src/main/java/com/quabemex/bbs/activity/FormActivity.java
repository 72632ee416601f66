package com.quabemex.bbs.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.presenters.ActivityPresenter;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * Screen with a form, a loading view and a confirm panel, like the edit screen: it loads the
 * form, takes the input, and sends it with the panel in its loading state.
 */
public abstract class FormActivity<PresenterClass extends ActivityPresenter, FragmentClass extends FormBuilderFragment>
		extends BBSActivity<PresenterClass> {

	public static final int STATE_LOADING_FORM = 1;
	public static final int STATE_FORM_INPUT = 2;

	protected View mLoadingView;
	protected ConfirmPanel mConfirmPanel;
	protected FragmentClass mInputFragment;
	/**
	 * -1 means no state has been set yet. Dialog states are never held here.
	 */
	protected int mCurrState = -1;

	/**
	 * Sets the layout, the toolbar with up and the title, and finds the form's views.
	 */
	@SuppressWarnings("unchecked")
	protected void initFormView(int layoutId, int titleId) {
		setContentView(layoutId);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(titleId);
		mLoadingView = findViewById(R.id.activity_main_loading_view);
		mConfirmPanel = (ConfirmPanel) findViewById(R.id.activity_confirm_panel);
		mInputFragment = (FragmentClass) getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
		mInputFragment.setListener(new FormBuilderFragment.OnFormUpdatedListener() {
			@Override
			public void onFormValuesChanged(FormBuilderFragment formBuilderFragment, Field field) {

			}

			@Override
			public void onFormValidStateChanged(FormBuilderFragment formBuilderFragment, boolean isValid) {
				onFormValidationChanged(isValid);
			}
		});
	}

	public FragmentClass getFragment() {
		return mInputFragment;
	}

	protected void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mConfirmPanel.setVisibility(View.GONE);
		mInputFragment.setVisibility(View.GONE);
	}

	protected void showForm() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// Sending put the confirm panel into its loading state, so restore it from the form's
		// current validity.
		mConfirmPanel.setState(mInputFragment.getIsFormValid() ? ConfirmPanel.STATE_INPUT_ENABLED : ConfirmPanel.STATE_INPUT_DISABLED);
		mInputFragment.setEnabled(true);
	}

	protected void showSendingProcess() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// confirm panel loading state
		mConfirmPanel.setState(ConfirmPanel.STATE_LOADING);
		mInputFragment.setEnabled(false);
	}

	private void onFormValidationChanged(boolean isValid) {
		// While sending the panel keeps its loading state; showForm reads the validity later.
		if (mCurrState == STATE_FORM_INPUT) {
			// 2 - active, 1 - inactive
			mConfirmPanel.setState(isValid ? ConfirmPanel.STATE_INPUT_ENABLED : ConfirmPanel.STATE_INPUT_DISABLED);
		}
	}

	/**
	 * Hands the place picked in the geo list to the form's geo widget.
	 */
	protected abstract void passSelectedVariantToGeoWidget(GeoListVariant variant);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GeoSelectWidget starts the geo list for a result; the host passes the picked variant on.
		if (requestCode == GeoSelectWidget.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			GeoListVariant variant = data.getParcelableExtra(GeoListSelectActivity.EXTRA_SELECTED_VARIANT);
			if (variant != null) {
				passSelectedVariantToGeoWidget(variant);
			}
		}
	}
}
