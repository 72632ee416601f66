/*
 * Holds a view reference and relays the host's lifecycle calls to overridable onPresenter* hooks,
 * logging each call with the subclass's simple name. attachView sets mView before the hook runs,
 * so hooks can use it, and onViewDestroyed ends the cycle through detachView, after which
 * isAttached reports false. Every default hook is empty, so subclasses override only the ones they
 * need.
 */
package com.quabemex.bbs.presenters;

import android.os.Bundle;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public abstract class ViewPresenter<ViewClass> {
    protected ViewClass mView;
    protected Bundle mSavedInstanceState;

    public ViewClass getView() {
        return mView;
    }

    /**
     * Assigns the view before running the hook, so onPresenterAttached can already use mView and
     * getView.
     */
    public void attachView(ViewClass view) {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "attachView");
        mView = view;
        onPresenterAttached();
    }

    /**
     * Runs the hook while mView is still set, letting subclasses release view resources before the
     * reference is cleared.
     */
    public void detachView() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "detachView");
        onPresenterDetached();
        mView = null;
    }

    public void onViewStarted() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewStarted");
        onPresenterStarted();
    }

    public void onViewResumed() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewResumed");
        onPresenterResumed();
    }

    public void onViewPaused() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewPaused");
        onPresenterPaused();
    }

    /**
     * Stores the bundle first so onPresenterCreated can read mSavedInstanceState.
     */
    public void onViewCreated(Bundle savedInstanceState) {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewCreated");
        mSavedInstanceState = savedInstanceState;
        onPresenterCreated();
    }

    public void onViewStopped() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewStopped");
        onPresenterStopped();
    }

    public void onSaveViewState(Bundle state) {

    }

    public void onViewDestroyed() {
        QuabemexLogger.getInstance().debugLog(getClass().getSimpleName(), "onViewDestroyed");
        // Destroying the view runs the detach hook and drops the view.
        detachView();
    }

    public boolean isAttached() {
        return mView != null;
    }

    protected void onPresenterDetached() {

    }

    protected void onPresenterPaused() {

    }

    protected void onPresenterStarted() {

    }

    protected void onPresenterCreated() {

    }

    protected void onPresenterAttached() {

    }

    protected void onPresenterResumed() {

    }

    protected void onPresenterStopped() {

    }
}
