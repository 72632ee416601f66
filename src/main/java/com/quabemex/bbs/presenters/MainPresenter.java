/*
 * Presents the main two-page screen, a search feed and a profile. On first launch, until the
 * launch chain has marked the app launched, it redirects to LaunchActivity. Intents flagged for a
 * feed update log a notification redirect and switch to the feed page. A confirm deep link posts a
 * confirm action with the announce id and token; the action is resent after an API blocker is
 * fixed, and on success it shows a dialog and refreshes the profile feed. mCurrentPageId, set by
 * onPageSelected, decides the title, which FAB appears when the pager goes idle and what a FAB
 * click opens.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.controller.actions.ActionListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.ConfirmData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.deeplink.BaseDeepLink;
import com.quabemex.bbs.controller.deeplink.ConfirmDeepLink;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.announce.MainViewPagerAdapter;
import com.quabemex.bbs.view.tutorial.ProfileTutorial;

public class MainPresenter extends DeepLinkPresenter<MainActivity> {

    private static final String TAG = MainPresenter.class.getSimpleName();

    /**
     * Defaults to true; onPresenterCreated sets it from whether the tutor was already passed.
     */
    private boolean mShouldShowProfileTutor = true;
    private int mCurrentPageId;

    /**
     * The announce id and token are kept so onBlockerFixed can resend the same confirm.
     */
    private String mAnnounceId;
    private String mToken;

    public MainPresenter() {
        // ConfirmDeepLink is the processor whose ConfirmLinkData onDeepLinkStart expects; any
        // other data class is only logged.
        setDeepLinkProcessor(new ConfirmDeepLink());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateByRequest(intent);
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        mShouldShowProfileTutor = !BBSSettings.getInstance().isTutorPassed();
    }

    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();
        // The redirect applies only when it is the first launch and the launch chain has not
        // reached appWasLaunched. The rest of this method still runs after finish.
        if (BBSSettings.getInstance().isFirstLaunch() && !BBSApplication.getInstance().isAppLaunched()) {
            getView().startActivity(new Intent(getView(), LaunchActivity.class));
            getView().finish();
        }
        // The attaching intent goes through the same path as later new intents.
        onNewIntent(getView().getIntent());
        onPageSelected(MainViewPagerAdapter.PAGE_SEARCH_FEED);
    }

    @Override
    protected void onPresenterResumed() {
    }

    private void updateByRequest(Intent intent) {
        // Only intents with the update-feed extra set to true go on; all others return here.
        if (!intent.getBooleanExtra("bbs.extra.update.feed.request", false)) {
            return;
        }

        if (intent.hasExtra("pushId") && intent.hasExtra("pushTypeAlias")) {
            AnalyticsEventsListener.getInstance().onNotificationRedirect(intent.getStringExtra("pushTypeAlias"),
                    intent.getIntExtra("pushId", 0));
        } else {
            AnalyticsEventsListener.getInstance().onNotificationRedirect();
        }

        // The intent is stored on the view, so later getIntent calls, such as the one in
        // onDeepLinkFail, see it.
        getView().setIntent(intent);
        getView().showPage(MainViewPagerAdapter.PAGE_SEARCH_FEED);
        notifyUpdatedForm(null, null);
    }

    private void confirmAnnounceByToken(String id, String token) {
        ConfirmData data = new ConfirmData(id, token);
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.confirm.announce", data);
        registerReceiver(mPostConfirm, "com.quabemex.bbs.post.confirm.announce");
    }

    private ActionListener mPostConfirm = new ActionListener() {
        @Override
        public int onSuccess(ActionData extras) {
            // The result is handled only when the view is ready and not paused; otherwise
            // RESULT_DELAYED. Extras that are not MessageData become null, so no dialog appears.
            if (isReadyProcessData() && !getView().getIsPaused()) {
                onConfirmSuccess(extras instanceof MessageData ? (MessageData) extras : null);
            } else {
                return RESULT_DELAYED;
            }
            return RESULT_PROCESSED;
        }

        @Override
        public int processFail(ActionData extras) {
            // Records PostConfirm before fixing, so onBlockerFixed knows to resend the confirm.
            if (haveApiBlocker(extras)) {
                onBlockerFixRequest(BasicAction.PostConfirm);
                fixApiBlocker(getView(), extras);
            } else {
                QuabemexLogger.getInstance().log(TAG, "Confirm announce Failed");
                onDeepLinkFail(getView().getIntent());
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    @Override
    protected void onDeepLinkStart(BaseDeepLink.DeepLinkData deeplinkData) {
        if (deeplinkData instanceof ConfirmDeepLink.ConfirmLinkData) {
            ConfirmDeepLink.ConfirmLinkData data = (ConfirmDeepLink.ConfirmLinkData) deeplinkData;
            mAnnounceId = data.getAnnounceId();
            mToken = data.getToken();
            confirmAnnounceByToken(mAnnounceId, mToken);
        } else {
            QuabemexLogger.getInstance().log(TAG, "Bad deep link data class: " + deeplinkData.getClass().getSimpleName(), true);
        }
    }

    @Override
    protected void onBlockerFixed(BasicAction action) {
        // PostConfirm resends with the stored id and token; any other action falls through to the
        // base no-argument onBlockerFixed.
        switch (action) {
            case PostConfirm:
                confirmAnnounceByToken(mAnnounceId, mToken);
                break;
            default:
                onBlockerFixed();
        }
    }

    private void onConfirmSuccess(MessageData messageData) {
        QuabemexLogger.getInstance().log(TAG, "Confirm announce Success");
        if (messageData != null)
            mView.showSuccessDialog(messageData.getTitle(), messageData.getMessage());

        notifyProfileFeedUpdated();
    }

    public void onPageScrollStateChanged(int state) {
        QuabemexLogger.getInstance().log(TAG, "onPageScrollStateChanged: " + state);

        // 0 means the pager is idle
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example: going idle on the profile page shows the new-announce FAB, and any non-idle
            // state hides the FAB. A page id other than the two listed leaves the FAB unchanged.
            switch (mCurrentPageId) {
                case MainViewPagerAdapter.PAGE_SEARCH_FEED:
                    mView.showSearchParamsFab();
                    break;

                case MainViewPagerAdapter.PAGE_PROFILE:
                    mView.showNewAnnounceFab();
                    break;
            }
        } else {
            mView.hideFab();
        }
    }

    public void onPageSelected(int position) {
        QuabemexLogger.getInstance().log(TAG, "onPageSelected: " + position);
        // The page id is stored before the title switch; an unlisted position keeps the previous
        // title.
        mCurrentPageId = position;
        switch (position) {
            case MainViewPagerAdapter.PAGE_SEARCH_FEED:
                getView().setTitle(R.string.ab_title_feed);
                break;
            case MainViewPagerAdapter.PAGE_PROFILE:
                getView().setTitle(R.string.ab_title_profile);
                break;
        }
    }

    /**
     * Acts on the page last recorded by onPageSelected; other ids open nothing.
     */
    public void onFabClick() {
        switch (mCurrentPageId) {
            case MainViewPagerAdapter.PAGE_SEARCH_FEED:
                openSearchParamsActivity();
                break;
            case MainViewPagerAdapter.PAGE_PROFILE:
                openNewAnnounceActivity();
                break;
        }
    }

    private void showProfileTutorial() {
        if (!mShouldShowProfileTutor) return;
        QuabemexLogger.getInstance().log(TAG, "Show profile");
        mShouldShowProfileTutor = false;

        if (BBSSettings.getInstance().isFirstLaunch()) {
            QuabemexLogger.getInstance().log(TAG, "New user. Don't show tutor.");
            onProfileTutorialFinished();
            return;
        }

        QuabemexLogger.getInstance().log(TAG, "Show profile.");
        getView().showPage(MainViewPagerAdapter.PAGE_PROFILE);
        getView().showProfileTutorial();
    }

    public void onProfileTutorialFinished() {
        BBSSettings.getInstance().tutorWasPassed();
    }

    public void onProfileTargetClick(int targetStep) {
        // Only the FAB step forwards, and onFabClick then acts on mCurrentPageId, not on targetStep.
        if (targetStep == ProfileTutorial.PROFILE_FLOATING_ACTION_BUTTON_STEP) {
            onFabClick();
        }
    }
}
