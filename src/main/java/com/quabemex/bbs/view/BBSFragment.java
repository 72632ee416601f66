/*
 * Base fragment that creates its presenter in onCreate and forwards each lifecycle callback,
 * activity result and state save to it, logging lifecycle steps under the concrete subclass's
 * name. The presenter exists from onCreate until onDestroy, where it is notified and then dropped,
 * so getPresenter returns null outside that span. Subclasses only supply createPresenter.
 */
package com.quabemex.bbs.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.FragmentPresenter;

public abstract class BBSFragment<PresenterClass extends FragmentPresenter> extends Fragment {

    protected PresenterClass mPresenter;
    private final String TAG = this.getClass().getSimpleName();
    private final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLogger.log(TAG, "LifeCycle: onCreate");
        // createPresenter runs on every onCreate, so a recreated fragment gets a new presenter,
        // which then receives the saved bundle.
        mPresenter = createPresenter();
        mPresenter.onFragmentCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The fragment is attached as the presenter's view only once its activity exists, and
        // before the super call.
        mPresenter.attachView(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        sLogger.log(TAG, "LifeCycle: onStart");
        mPresenter.onFragmentStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        sLogger.log(TAG, "LifeCycle: onResume");
        mPresenter.onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        sLogger.log(TAG, "LifeCycle: onPause");
        mPresenter.onFragmentPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sLogger.log(TAG, "LifeCycle: onActivityResult");
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        sLogger.log(TAG, "LifeCycle: onStop");
        mPresenter.onFragmentStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveViewState(outState);
    }

    @Override
    public void onDestroy() {
        // The destroy hook runs before the field is cleared, so the presenter still belongs to
        // this fragment while it cleans up.
        sLogger.log(TAG, "LifeCycle: onDestroy");
        mPresenter.onFragmentDestroy();
        mPresenter = null;
        super.onDestroy();
    }

    public PresenterClass getPresenter() {
        return mPresenter;
    }

    protected abstract PresenterClass createPresenter();
}
