/*
 * Drives the fragment that lists the user's created announces: it asks the actions manager for
 * them under one action key and shows a list, an empty state or an error depending on the result.
 * The flag mPageRequested is set when a request is sent and cleared only when the listener handles
 * a success or failure. Attach, resume, swipe and retry calls made while a request is pending
 * therefore merge into that one request. mHasDisplayedAnnounces records whether a non-empty page
 * has been shown, and it decides which kind of error screen appears.
 */
package com.quabemex.bbs.presenters;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FeedPropertiesData;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.helpers.NetworkHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;
import com.quabemex.bbs.view.announce.feed.MyAnnouncesFragment;

public class MyAnnouncesPresenter extends FragmentPresenter<MyAnnouncesFragment> {

    private static final String TAG = MyAnnouncesPresenter.class.getSimpleName();
    /**
     * Delay in milliseconds before the offline retry in onReloadDataRequest, during which the
     * loading indicator shown there stays up.
     */
    private static final int LOADING_INDICATOR_MIN_LIFE_TIME = 500;
    private Handler mHandler = new Handler();

    /**
     * True from the moment a request is sent until the listener handles its result; while true,
     * loadCreatedAnnounces sends nothing.
     */
    private boolean mPageRequested = false;

    /**
     * Set only when a non-empty page is displayed and never cleared in this class.
     */
    private boolean mHasDisplayedAnnounces = false;

    private ActionDataListener<AnnouncesPage> mAnnouncesListener =
            new ActionDataListener<AnnouncesPage>(AnnouncesPage.class) {
        @Override
        public int onActionSuccess(AnnouncesPage data) {
            QuabemexLogger.getInstance().log(TAG, "On feed page loaded: " + data);
            // A success is applied only when the presenter can process data and the fragment is
            // visible. Otherwise it returns RESULT_DELAYED and leaves mPageRequested true, so no
            // new request goes out in the meantime.
            if(isReadyProcessData() && getView().isVisible()) {
                mPageRequested = false;
                displayPage(data);
                return RESULT_PROCESSED;
            }
            return RESULT_DELAYED;
        }

        @Override
        public int onActionFail(ActionData data) {
            QuabemexLogger.getInstance().log(TAG, "On feed loading error");
            // Unlike a success, a failure is handled even when the fragment is hidden, as long as
            // the presenter is ready.
            if(!isReadyProcessData()) {
                return RESULT_DELAYED;
            }

            mPageRequested = false;
            // fixApiBlocker is tried first; the generic error UI appears only when it returns
            // false.
            if(!fixApiBlocker(getActivity(), data)) {
                onFeedLoadError();
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener(){
            return getDefaultBlockerListener();
        }
    };

    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();

        getView().showLoading();
        loadCreatedAnnounces();
    }

    @Override
    public void onPresenterResumed() {
        loadCreatedAnnounces();
    }

    /* Actions */

    public void onShowAnnounceDetail(Announce data) {
        openMyAnnounce(data);
    }

    private void loadCreatedAnnounces() {
        QuabemexLogger.getInstance().log(TAG, "Load first page");
        // Example: onPresenterAttached sends a request, then onPresenterResumed runs before the
        // answer arrives and returns here.
        if(mPageRequested) {
            return;
        }

        registerReceiver(mAnnouncesListener, "com.quabemex.bbs.get.created.announces");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.created.announces", new FeedPropertiesData());
        mPageRequested = true;
    }

    private void displayPage(AnnouncesPage data) {
        QuabemexLogger.getInstance().log(TAG, "Display page: " + data);
        // An empty page shows the empty-feed state and leaves mHasDisplayedAnnounces unchanged.
        if(data.isEmpty()) {
            getView().showEmptyFeed();
        } else {
            mHasDisplayedAnnounces = true;
            getView().displayAnnounces(data.getAnnounces());
        }
    }


    private void onFeedLoadError() {
        getView().hideLoaders();

        // If announces are already on screen, a dialog appears and the list stays; otherwise a
        // full-screen error replaces it.
        if(mHasDisplayedAnnounces) {
            //Show error notification
            getView().showErrorDialog();
            getView().showFeed();
        } else {
            //Show error screen
            getView().showEmptyFeedError();
        }
    }


    /* Events */

    public void onNoResultRequest() {
        openNewAnnounceActivity();
    }

    public void onSwipeReloadRequest() {
        getView().displayLoadingAtTop(true);
        loadCreatedAnnounces();
    }

    public void onReloadDataRequest() {
        getView().showLoading();
        // The request is made either way; when offline it is only postponed by
        // LOADING_INDICATOR_MIN_LIFE_TIME.
        if(NetworkHelper.getInstance().isNetworkAvailable(getView().getContext())) {
            loadCreatedAnnounces();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCreatedAnnounces();
                }
            }, LOADING_INDICATOR_MIN_LIFE_TIME);
        }
    }

    public void onFabClick() {
        openNewAnnounceActivity();
    }
}
