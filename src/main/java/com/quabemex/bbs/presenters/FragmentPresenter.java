/*
 * Adapts BasePresenter to fragment views. Each fragment lifecycle callback forwards to the
 * matching generic view hook, and the activity is taken from the fragment's host. Data counts as
 * ready to process only while the fragment is resumed.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;
import android.os.Bundle;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.view.BBSFragment;

public abstract class FragmentPresenter<ViewClass extends BBSFragment> extends BasePresenter<ViewClass> {

    private static final String TAG = "FragmentPresenter";

    @Override
    public BBSActivity getActivity() {
        // The host activity must be a BBSActivity or the cast throws.
        return (BBSActivity) getView().getActivity();
    }


    /* =========== Fragment life cycle =========== */
    public void onFragmentCreate(Bundle data) {
        onViewCreated(data);
    }

    public void onFragmentStart() {
        onViewStarted();
    }

    public void onFragmentResume() {
        onViewResumed();
    }

    public void onFragmentPause() {
        onViewPaused();
    }

    public void onFragmentStop() {
        onViewStopped();
    }

    public void onFragmentDestroy() {
        // super. calls BasePresenter's onViewDestroyed directly and skips any subclass override of
        // it.
        super.onViewDestroyed();
    }

    @Override
    boolean isReadyProcessData() {
        // Returns false before a view is attached or while the fragment is not resumed.
        return mView != null && getView().isResumed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
