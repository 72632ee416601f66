/*
 * Drives the profile fragment, which shows the first of the user's created announces and a
 * settings list. Loading works the way it does for the announce list: mPageRequested blocks
 * duplicate requests until the listener handles a result, and results are delayed while the
 * presenter can't process them. A broadcast receiver in its own group asks for a reload when the
 * profile feed changes. It is registered on attach, removed on detach, and its delayed broadcasts
 * are resent on resume. mHasDisplayedAnnounce decides whether tapping the error screen retries the
 * load or opens the new-announce screen.
 */
package com.quabemex.bbs.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.quabemex.bbs.activity.SettingsPageActivity;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FeedPropertiesData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.helpers.NetworkHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;
import com.quabemex.bbs.view.profile.ProfileFragment;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;

public class ProfilePresenter extends FragmentPresenter<ProfileFragment> {

    private static final String TAG = ProfilePresenter.class.getSimpleName();
    /**
     * Group name for this presenter's broadcast receivers, so that detach can unregister them
     * together and resume can resend delayed broadcasts for them.
     */
    private static final String CUSTOM_RECEIVER_GROUP = "custom_profile_group";

    private static final int LOADING_INDICATOR_MIN_LIFE_TIME = 500;

    /**
     * True while a request is pending; cleared only when the listener handles a result.
     */
    private boolean mPageRequested;
    /**
     * Set after any success that is handled, even an empty one.
     */
    private boolean mHasDisplayedAnnounce = false;
    private final Handler mHandler = new Handler();
    /**
     * First announce of the last non-empty page; null until such a page arrives.
     */
    private Announce mAnnounce;

    @Override
    protected void onPresenterDetached() {
        BroadcastManager.getInstance().unregisterAllReceivers(CUSTOM_RECEIVER_GROUP);
    }

    @Override
    protected void onPresenterAttached() {
        BroadcastManager.getInstance().registerReceiver(mFeedUpdateReceiver,
                "com.quabemex.bbs.action.announces.profile.feed.updated", CUSTOM_RECEIVER_GROUP);

        getView().showLoading();
        loadAnnounce();
    }

    @Override
    protected void onPresenterResumed() {
        loadAnnounce();

        // This runs after loadAnnounce. A resent feed-updated broadcast therefore reaches
        // loadAnnounce while a request is still pending and returns without sending another.
        BroadcastManager.getInstance().resendDelayedForTag(CUSTOM_RECEIVER_GROUP);
    }

    private BroadcastReceiver mFeedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving when there is no view are ignored.
            if(getView() != null) {
                loadAnnounce();
            }
        }
    };

    private void loadAnnounce() {
        QuabemexLogger.getInstance().log(TAG, "Load first page");

        if(mPageRequested) {
            return;
        }

        registerReceiver(mAnnouncesListener, "com.quabemex.bbs.get.created.announces");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.created.announces", new FeedPropertiesData());
        mPageRequested = true;
    }

    private ActionDataListener<AnnouncesPage> mAnnouncesListener =
            new ActionDataListener<AnnouncesPage>(AnnouncesPage.class) {
                @Override
                public int onActionSuccess(AnnouncesPage data) {
                    if(isReadyProcessData() && getView().isVisible()) {
                        mPageRequested = false;
                        onAnnounceLoaded(data);
                        return RESULT_PROCESSED;
                    }

                    return RESULT_DELAYED;
                }

                @Override
                public int onActionFail(ActionData data) {
                    if(!isReadyProcessData()) {
                        return RESULT_DELAYED;
                    }

                    mPageRequested = false;
                    if(!fixApiBlocker(getActivity(), data)) {
                        // The failure data is passed on only when it is a MessageData; null
                        // selects the generic error text.
                        onFeedLoadError(data instanceof MessageData ? (MessageData)data : null);
                    }
                    return RESULT_PROCESSED;
                }

                @Override
                protected BlockersController.Listener getBlockerListener(){
                    return getDefaultBlockerListener();
                }
            };

    private void onAnnounceLoaded(AnnouncesPage data) {
        QuabemexLogger.getInstance().log(TAG, "On feed page loaded: " + data);

        mHasDisplayedAnnounce = true;
        // An empty result still counts as displayed, so a later error tap opens the new-announce
        // screen.
        if(data.getAnnounces().isEmpty()) {
            getView().showEmptyFeed();
        } else {
            mAnnounce = data.getAnnounces().get(0);
            getView().displayAnnounce(mAnnounce);
            // Example: with three announces the first is shown and the button is visible; with one
            // the button is hidden.
            getView().showMyAnnouncesButton(data.getAnnounces().size() > 1);
        }
    }

    private void onFeedLoadError(MessageData data) {
        QuabemexLogger.getInstance().log(TAG, "On feed loading error");

        // The server's message is used only when it is non-null and non-empty.
        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
            getView().showError(data.getMessage());
        } else {
            getView().showError();
        }
    }

    public void onErrorClick() {
        if(mHasDisplayedAnnounce) {
            openNewAnnounceActivity();
        } else {
            repeatLoadingAnnounce();
        }
    }

    private void repeatLoadingAnnounce() {
        getView().showLoading();
        if(NetworkHelper.getInstance().isNetworkAvailable(getView().getContext())) {
            loadAnnounce();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAnnounce();
                }
            }, LOADING_INDICATOR_MIN_LIFE_TIME);
        }
    }

    public void onMyAnnouncesButtonClick() {
        openMyAnnounces();
    }

    public void onAnnounceClick() {
        openMyAnnounce(mAnnounce);
    }

    public void onSettingsItemClick(SettingsListView.SettingsItem item) {
        Intent showSettingsIntent =  new Intent(getView().getContext(), SettingsPageActivity.class);
        // The ids differ, so at most one branch matches. An unknown id starts the settings page
        // with no page-id extra.
        if(item.getId().equals("app")) {
            showSettingsIntent.putExtra("com.quabemex.bbs.settings_page.page_id", "app");
        }
        if(item.getId().equals("info")) {
            showSettingsIntent.putExtra("com.quabemex.bbs.settings_page.page_id", "info");
        }
        if(item.getId().equals("personal")) {
            showSettingsIntent.putExtra("com.quabemex.bbs.settings_page.page_id", "personal");
        }
        getActivity().startActivity(showSettingsIntent);
    }
}
