package com.quabemex.bbs.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.presenters.AddAnnouncePresenter;
import com.quabemex.bbs.view.announce.AddAnnounceFragment;
import com.quabemex.bbs.view.dialogs.AnnounceVipDialog;
import com.quabemex.bbs.view.formbuilder.widgets.AgreementWidget;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * New announce screen. The presenter drives it through setState with the STATE_* values below.
 */
public class AddAnnounceActivity extends FormActivity<AddAnnouncePresenter, AddAnnounceFragment> {

	private static final String TAG = AddAnnounceActivity.class.getSimpleName();
	public static final int STATE_FORM_POSTING = 3;
	public static final int STATE_POSTING_SUCCESS = 4;
	public static final int STATE_ERROR = 5;

	@Override
	protected AddAnnouncePresenter createPresenter() {
		return new AddAnnouncePresenter();
	}

	@Override
	protected void initView() {
		initFormView(R.layout.activity_add_announce_layout, R.string.title_add_announce);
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
				showSendingProcess();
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
	protected void passSelectedVariantToGeoWidget(GeoListVariant variant) {
		mInputFragment.passSelectedVariantToGeoWidget(variant);
	}
}
