/*
 * Base presenter for activities that turns activity lifecycle callbacks into the onView* hooks and
 * forwards new intents and activity results to an optional listener. The activity calls the
 * onActivity* methods, and each one calls the matching onView* hook, so subclasses react to the
 * lifecycle through those hooks. Detaching the view sets a flag that safetyFinish only logs. A
 * null view makes safetyFinish return without finishing.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.controller.error.ActivityListener;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public abstract class ActivityPresenter<ViewClass extends BBSActivity> extends BasePresenter<ViewClass> {

    private static final String TAG = ActivityPresenter.class.getSimpleName();


    /**
     * Set when detachView runs and never cleared here; it is package-visible so other presenters
     * in this package can read it.
     */
    boolean mIsDetached = false;

    /**
     * Optional; after disposeActivityListener it is null, and new intents and activity results are
     * then dropped.
     */
    private ActivityListener mActivityListener;

    public void setActivityListener(ActivityListener listener) {
        mActivityListener = listener;
    }

    void disposeActivityListener() {
        mActivityListener = null;
    }

    @Override
    public BBSActivity getActivity() {
        return getView();
    }

    public void onNewIntent(Intent intent) {
        if (mActivityListener != null) {
            mActivityListener.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityListener != null) {
            mActivityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void closeAndOpenParentActivity() {
        // A null intent means no parent activity is declared, so only the current activity is
        // finished.
        Intent upIntent = NavUtils.getParentActivityIntent(getView());
        if (upIntent != null) {
            getActivity().startActivity(upIntent);
        }
        getActivity().finish();
    }

    public void onActivityCreate(Bundle savedInstanceState) {

        onViewCreated(savedInstanceState);
    }

    public void onActivityStart() {

        onViewStarted();
    }

    public void onActivityResume() {

        onViewResumed();
    }

    public void onActivityPause() {

        onViewPaused();
    }

    public void onActivityStop() {
        onViewStopped();
    }

    public void onActivityDestroy() {

        onViewDestroyed();
    }

    void safetyFinish() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "safetyFinish");
        if (mView == null) {
            QuabemexLogger.getInstance().debugLog(TAG, "Try finish null view");
            return;
        }
        if (mIsDetached) {
            QuabemexLogger.getInstance().debugLog(TAG, "Try finish detached view");
        }
        getActivity().finish();
    }

    @Override
    public void detachView() {
        mIsDetached = true;

        super.detachView();
    }

    public void onActivityRestart() {

    }

}
