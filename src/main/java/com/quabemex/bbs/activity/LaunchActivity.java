/*
 * Launch screen that switches between a loading indicator and an error view. Tapping the error
 * view asks the presenter to retry initialization. INVISIBLE keeps each hidden view's layout
 * space.
 */
package com.quabemex.bbs.activity;

import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.LaunchPresenter;

public class LaunchActivity extends BBSActivity<LaunchPresenter> {

	private static final String TAG = LaunchActivity.class.getSimpleName();
	private View mLaunchError;
	private View mLoadingIndicator;

	@Override
	protected LaunchPresenter createPresenter() {
		return new LaunchPresenter();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_launch);

		mLaunchError = findViewById(R.id.launch_error);
		mLoadingIndicator = findViewById(R.id.loading_view);
		mLaunchError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPresenter().repeatInitialization();
			}
		});
	}

	public void showError() {
		mLaunchError.setVisibility(View.VISIBLE);
		mLoadingIndicator.setVisibility(View.INVISIBLE);
	}

	public void showRepeatProcess() {
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mLaunchError.setVisibility(View.INVISIBLE);
	}
}
