package com.quabemex.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.presenters.AddAnnouncePresenter;
import com.quabemex.bbs.view.announce.AddAnnounceFragment;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.dialogs.AnnounceVipDialog;
import com.quabemex.bbs.view.formbuilder.widgets.AgreementWidget;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * New announce screen. The presenter drives it through setState with the STATE_* values below.
 */
public class AddAnnounceActivity extends BBSActivity<AddAnnouncePresenter> {

	private static final String TAG = AddAnnounceActivity.class.getSimpleName();
	public static final int STATE_LOADING_FORM = 1;
	public static final int STATE_FORM_INPUT = 2;
	public static final int STATE_FORM_POSTING = 3;
	public static final int STATE_POSTING_SUCCESS = 4;
	public static final int STATE_ERROR = 5;

	private View mLoadingView;
	private ConfirmPanel mConfirmPanel;
	private AddAnnounceFragment mInputFragment;
	/**
	 * -1 means no state has been set yet. This field never holds STATE_ERROR or
	 * STATE_POSTING_SUCCESS.
	 */
	private int mCurrState = -1;

	@Override
	protected AddAnnouncePresenter createPresenter() {
		return new AddAnnouncePresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_announce_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_add_announce);
		mLoadingView = findViewById(R.id.activity_main_loading_view);
		mConfirmPanel = (ConfirmPanel) findViewById(R.id.activity_confirm_panel);
		mInputFragment = (AddAnnounceFragment)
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
		mInputFragment.setAgreementListener(new AgreementWidget.AgreementListener() {
			@Override
			public void onAgreementClick() {
				mPresenter.onAgreementClick();
			}
		});

		mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
			@Override
			public void onConfirmClick() {
				mPresenter.onAddRequest();
			}

			@Override
			public void onCancelClick() {
				mPresenter.onCancelRequest();
			}
		});
	}

	public AddAnnounceFragment getFragment() {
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
			case STATE_FORM_POSTING:
				showPostingProcess();
				break;
			case STATE_POSTING_SUCCESS:
				showSuccessDialog();
				return;
			case STATE_ERROR:
				showErrorDialog();
				return;
			default:
				return;
		}
		// The dialogs are shown over the current screen, so the state before them stays current.
		mCurrState = state;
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
		// Posting put the confirm panel into its loading state, so restore it from the form's
		// current validity.
		mConfirmPanel.setState(mInputFragment.getIsFormValid() ? 2 : 1);
		mInputFragment.setEnabled(true);
	}

	private void showPostingProcess() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// confirm panel loading state
		mConfirmPanel.setState(3);
		mInputFragment.setEnabled(false);
	}

	private void onFormValidationChanged(boolean isValid) {
		// While posting the panel keeps its loading state; showForm reads the validity later.
		if (mCurrState == STATE_FORM_INPUT) {
			// 2 - active, 1 - inactive
			mConfirmPanel.setState(isValid ? 2 : 1);
		}
	}

	public void openVipStatusProfitDialog() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bbs.api.dialog.args.auto.close", true);
		AnnounceVipDialog.newInstance(bundle).show(getSupportFragmentManager(), AnnounceVipDialog.class.getSimpleName());
	}

	private void showErrorDialog() {
		// Posting failed, so make the form editable again and restore the confirm button.
		if (mCurrState == STATE_FORM_POSTING) {
			setState(STATE_FORM_INPUT);
		}
		showMessageDialog(true, new Runnable() {
			@Override
			public void run() {
				mPresenter.onErrorDialogOk();
			}
		});
	}

	private void showSuccessDialog() {
		showMessageDialog(false, new Runnable() {
			@Override
			public void run() {
				mPresenter.onSuccessDialogOk();
			}
		});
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
