package com.quabemex.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.ActivityPresenter;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that creates its presenter in onCreate and forwards each lifecycle callback to it.
 * It also keeps the title and message of the next API dialog.
 */
public abstract class BBSActivity<PresenterClass extends ActivityPresenter> extends AppCompatActivity {

	protected PresenterClass mPresenter;
	private final String TAG = this.getClass().getSimpleName();
	private final QuabemexLogger sLogger = QuabemexLogger.getInstance();

	private boolean mIsPaused = true;
	private boolean mIsDestroyed = false;
	private String mMessageTitle;
	private String mMessage;
	/**
	 * Dialogs asked for while paused; they are shown on the next resume.
	 */
	private final List<BBSFragmentDialog> mPendingDialogs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sLogger.log(TAG, "LifeCycle: onCreate");
		mPresenter = createPresenter();
		mPresenter.onActivityCreate(savedInstanceState);
		// The presenters use the views in their attach hook, so the views come first.
		initView();
		mPresenter.attachView(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPresenter.onActivityStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mPresenter.onActivityRestart();
	}

	@Override
	protected void onResume() {
		mIsPaused = false;
		super.onResume();
		sLogger.log(TAG, "LifeCycle: onResume");
		mPresenter.onActivityResume();
		for (BBSFragmentDialog dialog : new ArrayList<>(mPendingDialogs)) {
			mPendingDialogs.remove(dialog);
			showDialog(dialog);
		}
	}

	@Override
	protected void onPause() {
		mIsPaused = true;
		super.onPause();
		sLogger.log(TAG, "LifeCycle: onPause");
		mPresenter.onActivityPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPresenter.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		sLogger.log(TAG, "LifeCycle: onDestroy");
		mPresenter.onActivityDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mPresenter.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mPresenter.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mPresenter.onRestoreInstanceState(savedInstanceState);
	}

	public PresenterClass getPresenter() {
		return mPresenter;
	}

	public ActivityPresenter getBBSPresenter() {
		return mPresenter;
	}

	public boolean getIsPaused() {
		return mIsPaused;
	}

	public boolean getIsDestroyed() {
		return mIsDestroyed;
	}

	public void setMessageData(String title, String msg) {
		mMessageTitle = title;
		mMessage = msg;
	}

	public void clearMessageData() {
		mMessageTitle = null;
		mMessage = null;
	}

	/**
	 * Returns null while paused or destroyed, when no dialog may be shown. Without message data the
	 * dialog shows the connection issue.
	 */
	protected ApiResponseDialog createDialog(boolean isErrorCase, boolean autoClose) {
		if (mIsPaused || mIsDestroyed) {
			return null;
		}
		Bundle args = new Bundle();
		args.putBoolean(ApiResponseDialog.ARGS_IS_ERROR_CASE, isErrorCase);
		args.putBoolean(ApiResponseDialog.ARGS_AUTO_CLOSE, autoClose);
		if (mMessageTitle != null) {
			args.putString(ApiResponseDialog.ARGS_TITLE, mMessageTitle);
		}
		if (mMessage != null) {
			args.putString(ApiResponseDialog.ARGS_MESSAGE, mMessage);
		}
		return ApiResponseDialog.newInstance(args);
	}

	/**
	 * Shows the message dialog, whose OK and cancel both run onClose; the message data is used once.
	 * Returns false when no dialog may be shown.
	 */
	protected boolean showMessageDialog(boolean isErrorCase, final Runnable onClose) {
		ApiResponseDialog dialog = createDialog(isErrorCase, true);
		if (dialog == null) {
			return false;
		}
		dialog.setListener(new BBSFragmentDialog.DialogListener() {
			@Override
			public void onOk(BBSFragmentDialog bbsFragmentDialog) {
				onClose.run();
			}

			@Override
			public void onCancel(BBSFragmentDialog bbsFragmentDialog) {
				onClose.run();
			}
		});
		dialog.show(getSupportFragmentManager(), ApiResponseDialog.DEF_TAG);
		clearMessageData();
		return true;
	}

	/**
	 * Shows the dialog now, or on the next resume when the state may already be saved.
	 */
	public void showDialog(BBSFragmentDialog dialog) {
		if (mIsPaused) {
			mPendingDialogs.add(dialog);
			return;
		}
		dialog.show(getSupportFragmentManager(), ApiResponseDialog.DEF_TAG);
	}

	protected abstract PresenterClass createPresenter();

	protected abstract void initView();
}
