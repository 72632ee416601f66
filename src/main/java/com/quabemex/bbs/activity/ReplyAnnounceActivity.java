package com.quabemex.bbs.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.model.api.complaints.Complaint;
import com.quabemex.bbs.model.api.complaints.ComplaintsData;
import com.quabemex.bbs.presenters.ReplyAnnouncePresenter;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.announce.ReplyAnnounceFragment;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.dialogs.BadReplyMessageDialog;
import com.quabemex.bbs.view.dialogs.ComplaintDialog;
import com.quabemex.bbs.view.dialogs.ReplyBuyDialog;
import com.quabemex.bbs.view.dialogs.ReplyPayRequestDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;
import com.quabemex.bbs.view.inputs.SendMessagePanel;
import com.quabemex.bbs.view.utils.ToastBuilder;

/**
 * Reply screen: the announce with the reply form, and a panel to type and send the reply text.
 * The presenter drives it through setState with the STATE_* values below.
 */
public class ReplyAnnounceActivity extends BBSActivity<ReplyAnnouncePresenter> {

	private static final String TAG = ReplyAnnounceActivity.class.getSimpleName();
	public static final int STATE_LOADING_FORM = 1;
	public static final int STATE_FORM_INPUT = 2;
	public static final int STATE_FORM_POSTING = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_POSTING_SUCCESS = 5;

	private View mLoadingView;
	private SendMessagePanel mSendPanel;
	private ReplyAnnounceFragment mInputFragment;
	/**
	 * -1 means no state has been set yet. This field never holds STATE_ERROR or
	 * STATE_POSTING_SUCCESS.
	 */
	private int mCurrState = -1;
	/**
	 * The complaint dialog on screen, so the result or an error can dismiss it. Null when none is
	 * shown.
	 */
	private ComplaintDialog mComplaintDialog;

	@Override
	protected ReplyAnnouncePresenter createPresenter() {
		return new ReplyAnnouncePresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reply_announce_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_reply_announce);
		mLoadingView = findViewById(R.id.activity_main_loading_view);
		mSendPanel = (SendMessagePanel) findViewById(R.id.send_message_panel);
		mInputFragment = (ReplyAnnounceFragment)
				getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);
		mInputFragment.setListener(new FormBuilderFragment.OnFormUpdatedListener() {
			@Override
			public void onFormValuesChanged(FormBuilderFragment formBuilderFragment, Field field) {

			}

			@Override
			public void onFormValidStateChanged(FormBuilderFragment formBuilderFragment, boolean isValid) {
				mPresenter.onFormValidationChanged(isValid);
			}
		});

		mSendPanel.setListener(new SendMessagePanel.SendListener() {
			@Override
			public void onMessageChanged(String message) {
				mPresenter.onReplyMessageChanged(message);
			}

			@Override
			public void onSend(String message) {
				mPresenter.sendReply(message);
			}
		});
	}

	public ReplyAnnounceFragment getFragment() {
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
			case STATE_ERROR:
				showErrorDialog();
				return;
			case STATE_POSTING_SUCCESS:
				showSuccessDialog();
				return;
			default:
				return;
		}
		// The dialogs are shown over the current screen, so the state before them stays current.
		mCurrState = state;
	}

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mSendPanel.setVisibility(View.GONE);
		mInputFragment.setVisibility(View.GONE);
	}

	private void showForm() {
		mLoadingView.setVisibility(View.GONE);
		mSendPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		// Posting put the panel into its loading state, so restore it from the form's validity.
		setSendButtonEnabled(mInputFragment.getIsFormValid());
		mInputFragment.setEnabled(true);
	}

	private void showPostingProcess() {
		mLoadingView.setVisibility(View.GONE);
		mSendPanel.setVisibility(View.VISIBLE);
		mInputFragment.setVisibility(View.VISIBLE);
		mSendPanel.setState(SendMessagePanel.STATE_LOADING);
		mInputFragment.setEnabled(false);
	}

	public void setRequiresPayment(boolean requiresPayment) {
		mSendPanel.setPaySendIcon(requiresPayment);
	}

	public void setSendButtonEnabled(boolean enabled) {
		mSendPanel.setState(enabled ? SendMessagePanel.STATE_INPUT_ENABLED : SendMessagePanel.STATE_INPUT_DISABLED);
	}

	public void showReplyMessageError(String error) {
		ToastBuilder.getInstance().buildBottomToast(this, error).show();
	}

	public void showMessageContainLinksError() {
		showDialog(BadReplyMessageDialog.createDialog(this));
	}

	public void showNeedToPayDialog(String message, int currPeriod, int maxPeriod) {
		Bundle args = new Bundle();
		args.putString(ApiResponseDialog.ARGS_MESSAGE, message);
		args.putInt(ReplyBuyDialog.ARGS_CURR_PERIOD_VALUE, currPeriod);
		args.putInt(ReplyBuyDialog.ARGS_MAX_PERIOD_VALUE, maxPeriod);
		ReplyPayRequestDialog dialog = ReplyPayRequestDialog.newInstance(args);
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onPayRequestOk();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onPayRequestCancel();
			}
		});
		showDialog(dialog);
	}

	public void onComplaintsDataLoaded(ComplaintsData data) {
		clearComplaintDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BBSFragmentDialog.ARGS_PARCELABLE_FIELD, data);
		final ComplaintDialog dialog = ComplaintDialog.newInstance(bundle);
		dialog.setOnSelectComplainListener(new ComplaintDialog.OnSelectComplainListener() {
			@Override
			public void onSelectComplain(Complaint complaint) {
				dialog.setState(ComplaintDialog.State.COMPLAINT_SENDING);
				mPresenter.onComplaintSelected(complaint);
			}
		});
		mComplaintDialog = dialog;
		showDialog(dialog);
	}

	/**
	 * The complaint is sent: the complaint dialog goes and a result dialog closes the screen.
	 */
	public void showComplaintResultDialog() {
		clearComplaintDialog();
		Bundle args = new Bundle();
		args.putBoolean(ApiResponseDialog.ARGS_IS_ERROR_CASE, false);
		args.putBoolean(ApiResponseDialog.ARGS_AUTO_CLOSE, true);
		args.putString(ApiResponseDialog.ARGS_TITLE, getString(R.string.title_complaint_sent));
		args.putString(ApiResponseDialog.ARGS_MESSAGE, getString(R.string.message_complaint_sent));
		ApiResponseDialog dialog = ApiResponseDialog.newInstance(args);
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onComplaintResultDialogClose();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				mPresenter.onComplaintResultDialogClose();
			}
		});
		showDialog(dialog);
	}

	private void clearComplaintDialog() {
		if (mComplaintDialog != null) {
			mComplaintDialog.dismiss();
			mComplaintDialog = null;
		}
	}

	private void showErrorDialog() {
		clearComplaintDialog();
		// Posting failed, so make the form editable again and restore the send button.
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
				mPresenter.onSendSuccessOk();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reply_announce, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				mPresenter.closeAndOpenParentActivity();
				return true;
			case R.id.menu_action_complaint:
				mPresenter.startLoadingComplaints();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
