/*
 * Lets an activity presenter react to deep links that arrive through onNewIntent. A processor set
 * with setDeepLinkProcessor parses the intent, and parsed data goes to the onDeepLinkStart hook. A
 * RuntimeException during parsing instead opens the intent's URI in the web view screen and
 * finishes the activity.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;

import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.controller.deeplink.BaseDeepLink;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public abstract class DeepLinkPresenter<ViewClass extends BBSActivity> extends ActivityPresenter<ViewClass> {

    private static final String TAG = DeepLinkPresenter.class.getSimpleName();

    private BaseDeepLink mDeepLinkProcessor;
    private boolean mIsDeepLinked = false;

    @Override
    public void onNewIntent(Intent intent) {
        processDeepLink(intent);
        super.onNewIntent(intent);
    }

    protected void onDeepLinkFail(Intent intent) {
        openWebViewActivity(intent.getData());
        getActivity().finish();
    }

    protected void onDeepLinkStart(final BaseDeepLink.DeepLinkData data){
    }

    private void processDeepLink(Intent intent){
        // With no processor set, the intent goes to super without any deep-link handling.
        if (mDeepLinkProcessor == null) return;

        try {
            final BaseDeepLink.DeepLinkData deepLinkData = mDeepLinkProcessor.processIntent(intent);
            if(deepLinkData!=null) {
                mIsDeepLinked = true;
                onDeepLinkStart(deepLinkData);
            }

        } catch (RuntimeException e) {
            QuabemexLogger.getInstance().log(TAG, e.getMessage(), true);
            // A failed parse still counts as deep-linked, so isDeepLinked reports true after the
            // fallback too.
            mIsDeepLinked = true;
            onDeepLinkFail(intent);
        }
    }

    public boolean isDeepLinked() {
        return mIsDeepLinked;
    }

    public void setDeepLinkProcessor(BaseDeepLink deepLinkProcessor) {
        mDeepLinkProcessor = deepLinkProcessor;
    }
}
