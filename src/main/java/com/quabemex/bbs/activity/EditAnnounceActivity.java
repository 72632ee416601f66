/*
 * Runs a form-editing screen under an EditAnnouncePresenter. The presenter moves the screen
 * through loading, input, posting, error and success states with setState, and the activity shows
 * or hides a loading view, a confirm panel and the form fragment to match. Field edits and
 * validity changes come back from the fragment through mFragmentListener: edits go to the
 * presenter, and validity sets whether the confirm panel is enabled. Confirm, cancel, menu and
 * dialog buttons are passed to presenter methods. The delete flow shows one DeleteDialog at a time
 * and keeps it in mCachedDialog, so each later step can dismiss the one before it.
 */
package com.quabemex.bbs.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.EditAnnouncePresenter;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.dialogs.AnnounceVipDialog;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.DeleteDialog;
import com.quabemex.bbs.view.inputs.ConfirmPanel;
import com.quabemex.bbs.view.utils.ToastBuilder;

public class EditAnnounceActivity extends BBSActivity<EditAnnouncePresenter> {

	private static final String TAG = EditAnnounceActivity.class.getSimpleName();
	/**
	 * State codes for setState. STATE_ERROR is handled there but never stored as the current
	 * state.
	 */
	public static final int STATE_LOADING_FORM = 1;
	public static final int STATE_FORM_INPUT = 2;
	public static final int STATE_FORM_POSTING = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_POSTING_SUCCESS = 5;

	protected View mLoadingView;
	protected ConfirmPanel mConfirmPanel;
	protected FormBuilderFragment mInputFragment;
	/**
	 * -1 means no state has been set yet. Only states other than STATE_ERROR are saved here, so
	 * during an error this still holds the state the error interrupted, which showErrorDialog
	 * reads.
	 */
	protected int mCurrState = -1;

	private MenuItem mDeleteMenuItem;
	/**
	 * Set when hideDeleteButton runs before the options menu exists. onCreateOptionsMenu applies
	 * it and then clears it.
	 */
	private boolean mHideDeleteButton = false;
	/**
	 * The delete dialog on screen, or the warning dialog once its OK was pressed. clearDialog
	 * dismisses it before the next delete step is shown.
	 */
	private DeleteDialog mCachedDialog;
	/**
	 * Stays false until the user first edits a field, and this class never resets it. While it is
	 * false, validity changes leave the confirm panel state as it is.
	 */
	private boolean mValueChanged = false;

	@Override
	protected EditAnnouncePresenter createPresenter() {
		return new EditAnnouncePresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_announce_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mLoadingView = findViewById(R.id.activity_main_loading_view);
		mConfirmPanel = (ConfirmPanel) findViewById(R.id.activity_confirm_panel);
		// The cast assumes the layout's fragment is a FormBuilderFragment. The listener is
		// attached here so that edits and validity changes reach this activity.
		mInputFragment =
				(FormBuilderFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
		mInputFragment.setListener(mFragmentListener);

		mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
			@Override
			public void onConfirmClick() {
				onConfirmOk();
			}

			@Override
			public void onCancelClick() {
				onConfirmCancel();
			}
		});
	}

	public FormBuilderFragment getFragment() {
		return mInputFragment;
	}

	/**
	 * Unknown codes return before mCurrState is touched. Example: setState(STATE_FORM_POSTING)
	 * stores 3. A following setState(STATE_ERROR) shows the error dialog while mCurrState stays 3,
	 * so showErrorDialog sees that a post was interrupted and re-enables the form.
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
			case STATE_ERROR:
				showErrorDialog();
				break;
			case STATE_POSTING_SUCCESS:
				showSuccessDialog();
				break;
			default:
				return;
		}
		if (state != STATE_ERROR) {
			mCurrState = state;
		}
	}

	protected void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mConfirmPanel.setVisibility(View.GONE);
		mInputFragment.setVisibility(View.GONE);
		// Hides delete while loading. If the menu is not inflated yet, the hide is deferred
		// through mHideDeleteButton.
		hideDeleteButton();
	}

	protected void showForm() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// This only changes the panel after a user edit, so on first display the panel keeps
		// whatever state it already had.
		onFormValidationChanged(mInputFragment.getIsFormValid());
		mInputFragment.setEnabled(true);
		showDeleteButton();
	}

	protected void showPostingProcess() {
		mLoadingView.setVisibility(View.GONE);
		mConfirmPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// confirm panel loading state
		mConfirmPanel.setState(ConfirmPanel.STATE_LOADING);
		// The form is locked while posting so values cannot change mid-request. showErrorDialog
		// unlocks it if the post fails.
		mInputFragment.setEnabled(false);
	}

	/**
	 * Sends fragment callbacks to the activity's own handlers. The fragment argument is ignored
	 * because there is only one form.
	 */
	private FormBuilderFragment.OnFormUpdatedListener mFragmentListener = new FormBuilderFragment.OnFormUpdatedListener() {
		@Override
		public void onFormValuesChanged(FormBuilderFragment formBuilderFragment, Field field) {
			onFormValueChanged(field);
		}

		@Override
		public void onFormValidStateChanged(FormBuilderFragment formBuilderFragment, boolean isValid) {
			onFormValidationChanged(isValid);
		}
	};

	/**
	 * Marks the form as edited, so that later validity changes update the confirm panel, and tells
	 * the presenter. The field's value is written to the log.
	 */
	protected void onFormValueChanged(Field field) {
		QuabemexLogger.getInstance().log(TAG, "onValueChanged: " + field.getValue());
		mValueChanged = true;
		mPresenter.onFormWasUpdated();
	}

	public boolean getIsFormValid() {
		return mInputFragment.getIsFormValid();
	}

	/**
	 * Unlike onFormValidationChanged, this sets the panel whether or not the user has edited
	 * anything.
	 */
	public void setEnabledConfirmButton(boolean enabled) {
		// 2 - active, 1 - inactive
		int state = enabled ? ConfirmPanel.STATE_INPUT_ENABLED : ConfirmPanel.STATE_INPUT_DISABLED;
		mConfirmPanel.setState(state);
	}

	protected void onFormValidationChanged(boolean isValid) {
		if (mValueChanged) {
			int state = isValid ? ConfirmPanel.STATE_INPUT_ENABLED : ConfirmPanel.STATE_INPUT_DISABLED;
			mConfirmPanel.setState(state);
		}
	}

	protected void onConfirmOk() {
		mPresenter.onEditOkRequest();
	}

	protected void onConfirmCancel() {
		mPresenter.onEditCancelRequest();
	}

	/**
	 * On OK the dialog is cached instead of dismissed, so the presenter's next call
	 * (showDeleteProcess, showDeleteError, showDeleteSuccess or closeDeleteDialog) can dismiss it
	 * through clearDialog. Cancel only dismisses it.
	 */
	public void showDeleteWarningDialog() {
		DeleteDialog dialog = getDeleteDialogWithState("bbs.delete.dialog.args.state.warning");
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				mCachedDialog = (DeleteDialog) bbsFragmentDialog;
				mPresenter.onDeleteConfirm();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				bbsFragmentDialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(), "deletedialog");
	}

	/**
	 * Builds a non-cancelable DeleteDialog with auto-close off. The key passed in is set to true
	 * to choose what the dialog shows: warning, deleting or delete error.
	 */
	private DeleteDialog getDeleteDialogWithState(String deleteDialogArgsState) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bbs.api.dialog.args.auto.close", false);
		bundle.putBoolean(deleteDialogArgsState, true);

		final DeleteDialog dialog = DeleteDialog.newInstance(bundle);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Replaces any cached dialog with a deleting-state dialog. That dialog has no listener and
	 * stays until the next clearDialog.
	 */
	public void showDeleteProcess() {
		clearDialog();
		mCachedDialog = getDeleteDialogWithState("bbs.delete.dialog.args.state.deleting");
		mCachedDialog.show(getSupportFragmentManager(), "deletedialog");
	}

	/**
	 * The progress dialog is dismissed first. While paused nothing is shown and mCachedDialog
	 * stays null. Cancel does nothing; only OK reports back to the presenter.
	 */
	public void showDeleteError() {
		clearDialog();
		if (getIsPaused()) {
			QuabemexLogger.getInstance().log(TAG, "Activity paused, do not show dialog");
			return;
		}
		DeleteDialog dialog = getDeleteDialogWithState("bbs.delete.dialog.args.state.delete.error");
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onDeleteErrorTimeout();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {

			}
		});
		mCachedDialog = dialog;
		mCachedDialog.show(getSupportFragmentManager(), "deletedialog");
	}

	/**
	 * Success ends the delete flow with a toast, not a dialog, once the progress dialog is gone.
	 */
	public void showDeleteSuccess() {
		clearDialog();
		if (getIsPaused()) {
			QuabemexLogger.getInstance().log(TAG, "Activity paused, do not show dialog");
			return;
		}
		ToastBuilder.getInstance().buildBottomToast(this, getString(R.string.message_announce_delete_success)).show();
	}

	/**
	 * The field is set to null after dismissing, so a second call does nothing.
	 */
	protected void clearDialog() {
		if (mCachedDialog != null) {
			mCachedDialog.dismiss();
			mCachedDialog = null;
		}
	}

	public void closeDeleteDialog() {
		clearDialog();
	}

	/**
	 * The menu can be created after setState has already asked to hide delete. The pending flag is
	 * applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_announce, menu);
		mDeleteMenuItem = menu.findItem(R.id.menu_action_delete_announce);
		if (mHideDeleteButton) {
			hideDeleteButton();
			mHideDeleteButton = false;
		}
		return true;
	}

	private void hideDeleteButton() {
		if (mDeleteMenuItem != null) {
			mDeleteMenuItem.setVisible(false);
		} else {
			mHideDeleteButton = true;
		}
	}

	/**
	 * If the menu does not exist yet, this cancels a pending hide so the item is not hidden when
	 * the menu is created.
	 */
	private void showDeleteButton() {
		if (mDeleteMenuItem != null) {
			mDeleteMenuItem.setVisible(true);
		} else {
			mHideDeleteButton = false;
		}
	}

	/**
	 * Up and delete both go to the presenter and return true, so the default up handling does not
	 * run for home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				mPresenter.closeAndOpenParentActivity();
				return true;
			case R.id.menu_action_delete_announce:
				mPresenter.onDeleteRequest();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * OK and cancel both lead to onErrorOkClick; the success handlers below likewise both lead to
	 * onSuccessOkClick.
	 */
	protected void onErrorDialogOk() {
		mPresenter.onErrorOkClick();
	}

	protected void onErrorDialogCancel() {
		mPresenter.onErrorOkClick();
	}

	protected void onSuccessDialogOk() {
		mPresenter.onSuccessOkClick();
	}

	protected void onSuccessDialogCancel() {
		mPresenter.onSuccessOkClick();
	}

	/**
	 * Auto-close is true here, unlike the delete dialogs, and no listener is attached.
	 */
	public void openVipStatusProfitDialog() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bbs.api.dialog.args.auto.close", true);
		AnnounceVipDialog.newInstance(bundle).show(getSupportFragmentManager(), AnnounceVipDialog.class.getSimpleName());
	}

	/**
	 * If the base class returns no dialog, nothing here runs. After a failed post the form is
	 * re-enabled and the confirm panel is rebuilt from the current validity.
	 */
	protected void showErrorDialog() {
		ApiResponseDialog dialog = createDialog(true, true);
		if (dialog == null) {
			return;
		}
		if (mCurrState == STATE_FORM_POSTING) {
			mInputFragment.setEnabled(true);
			onFormValidationChanged(mInputFragment.getIsFormValid());
		}
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				onErrorDialogOk();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				onErrorDialogCancel();
			}
		});
		dialog.show(getSupportFragmentManager(), "messagedialog");
		// Clears the base class's message data after showing, as showSuccessDialog below also
		// does.
		clearMessageData();
	}

	protected void showSuccessDialog() {
		ApiResponseDialog dialog = createDialog(false, true);
		if (dialog == null) {
			return;
		}
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				onSuccessDialogOk();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				onSuccessDialogCancel();
			}
		});
		dialog.show(getSupportFragmentManager(), "messagedialog");
		clearMessageData();

	}
}
