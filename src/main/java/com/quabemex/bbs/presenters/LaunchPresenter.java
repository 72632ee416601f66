/*
 * Runs the launch screen's startup chain and then chooses the first real screen. After the
 * application reports it is inited, it checks Google Play services. It registers for push when
 * services are installed and the registration id is empty or not associated, then marks the app
 * launched and gets the search form from cache or through an action. With that form, a returning
 * user goes straight to the feed, while a first launch follows the remote config flag
 * Tutorial_Show either to the tutorial (after fetching the add-announce form) or to the search
 * parameters screen. mSearchFormBuilder carries the current search form through these steps, and
 * mWaitForResume defers the chain while the screen is paused or not ready.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.StartTutorActivity;
import com.quabemex.bbs.controller.GoogleServicesInitilizer;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.filesystem.CacheUtil;
import com.quabemex.bbs.controller.settings.BBSSettings;
import com.quabemex.bbs.helpers.NetworkHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.GcmModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPresenter extends ActivityPresenter<LaunchActivity> {

    public static final String TAG = LaunchPresenter.class.getSimpleName();

    /**
     * Bound to the thread that constructs the presenter; used only for the delayed retry in
     * repeatInitialization.
     */
    private Handler mHandler = new Handler();

    private FormBuilder mSearchFormBuilder;

    /**
     * Set when init completes while the view is paused or not ready for data; onPresenterResumed
     * consumes it once.
     */
    private boolean mWaitForResume = false;

    /**
     * Milliseconds passed to postDelayed, so a retry without network starts 500 ms after the
     * repeat indicator appears instead of at once.
     */
    private static final int LOADING_INDICATOR_MIN_LIFE_TIME = 500;

    private GoogleServicesInitilizer mGoogleInitilizer = new GoogleServicesInitilizer();

    @Override
    public void onPresenterAttached() {

        QuabemexLogger.getInstance().debugLog(TAG + " initData isAppInited: " + String.valueOf(BBSApplication.getInstance().isAppInited()));

        // The chain starts from the application's onInited callback, not directly from attach.
        BBSApplication.getInstance().addListener(new BBSApplication.AppListener() {
            @Override
            public void onInited(){
                startInitialization();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuabemexLogger.getInstance().log(TAG, "onActivityResult, request/result codes: " + requestCode + "/" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Google services initializer whatever its request code; only the
        // tutorial code is also handled here.
        mGoogleInitilizer.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StartTutorActivity.TUTORIAL_REQUEST_CODE) {
            onTutorialResult(resultCode, data);
        }
    }

    private void onTutorialResult(int resultCode, Intent data) {
        FormBuilder formBuilder;

        QuabemexLogger.getInstance().log(TAG, "Result of tutorial add announce");

        // RESULT_OK without the form extra reopens search params with the current form. With the
        // extra, the returned form replaces mSearchFormBuilder, is cached as JSON and opens the
        // feed. RESULT_CANCELED reopens search params, and any other code does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (!data.hasExtra("com.quabemex.bbs.tutor.form")) {
                    openSearchParamsActivity(mSearchFormBuilder);
                    break;
                }
                // If the extra holds null, mSearchFormBuilder is already null when packToJSON
                // throws, so the catch opens the feed with no form.
                try {
                    formBuilder = data.getParcelableExtra("com.quabemex.bbs.tutor.form");
                    mSearchFormBuilder = formBuilder;
                    CacheUtil.getInstance().cacheSearchForm(mSearchFormBuilder.packToJSON());
                    showFeed(formBuilder);
                } catch (NullPointerException e) { // the result may come without a form
                    QuabemexLogger.getInstance().logNonFatalError(e);
                    showFeed(null);
                }
                break;
            case Activity.RESULT_CANCELED:
                openSearchParamsActivity(mSearchFormBuilder);
                break;
        }
    }

    private void startInitialization() {
        QuabemexLogger.getInstance().log(TAG, "App inited, activity resumed: " + !mView.getIsPaused());
        QuabemexLogger.getInstance().debugLog(TAG + " onAppInited, activity resumed: " + !mView.getIsPaused());
        // Play services are checked only when the view is ready and not paused; otherwise the
        // chain waits for onPresenterResumed.
        if (isReadyProcessData() && !getView().getIsPaused()) {
            checkPlayServices();
        } else {
            mWaitForResume = true;
        }
    }

    @Override
    protected void onPresenterResumed() {
        // The flag is cleared before the check, so one deferred init starts the chain only once.
        if (mWaitForResume) {
            mWaitForResume = false;
            checkPlayServices();
        }
    }

    private void checkPlayServices() {
        // The listener is set before initilize so its finished callback continues into
        // onPlayServicesChecked.
        mGoogleInitilizer.setResultListener(new GoogleServicesInitilizer.InitilizerFinished() {
            @Override
            public void finished() {
                onPlayServicesChecked();
            }
        });
        mGoogleInitilizer.initilize(mView);
    }

    private void onPlayServicesChecked() {
        final String regId = GcmModel.getInstance().getRegId();
        final boolean associate = GcmModel.getInstance().getIsTokenAssociated();

        QuabemexLogger.getInstance().log(TAG, "onPlayServicesChecked. GCM RegId: " + regId);
        QuabemexLogger.getInstance().log(TAG, "onPlayServicesChecked. Token is associated: " + associate);

        // Example: services installed with an empty regId, or a set regId that is not associated,
        // registers. Services installed with an associated regId skip registration, and so does
        // any case where services are not installed.
        if (mGoogleInitilizer.isServicesInstalled() && (TextUtils.isEmpty(regId) || !associate)) {
            registerGcm();
        } else {
            onLaunchPresenterInitComplete();
        }
    }

    private void registerGcm() {
        QuabemexLogger.getInstance().log(TAG, "register GCM...");
        registerReceiver(mGcmRegReceiver, "com.quabemex.register.gcm.client");
        ActionsManager.getsInstance().doAction("com.quabemex.register.gcm.client");
    }

    private BroadcastReceiver mGcmRegReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-shot receiver: it unregisters itself first, and the result is only logged, so
            // init continues whether or not registration succeeded.
            unregisterReceiver(this);
            final boolean result = actionIsSuccess(intent);
            QuabemexLogger.getInstance().log(TAG, "GCM Registration result receive, success: " + result);
            onLaunchPresenterInitComplete();
        }
    };

    private void onLaunchPresenterInitComplete() {
        QuabemexLogger.getInstance().log(TAG, "Launch presenter init completed");
        // MainPresenter checks isAppLaunched on first launch and redirects back here until this
        // has been called.
        BBSApplication.getInstance().appWasLaunched();
        loadSearchForm();
    }

    private void nextScreen(FormBuilder formBuilder) {

        // A returning user always goes to the feed, even with a null form.
        if (!BBSSettings.getInstance().isFirstLaunch()) {
            showFeed(formBuilder);
        } else {
            boolean isShowTutorial = FirebaseRemoteConfig.getInstance().getBoolean("Tutorial_Show");
            QuabemexLogger.getInstance().log(TAG, "Remote config " + "Tutorial_Show" + ":" + String.valueOf(isShowTutorial));

            if (isShowTutorial)
                loadNewAnnounceForm();
            else
                openSearchParamsActivity(formBuilder);
        }
    }

    private void loadSearchForm() {
        // A cache hit skips the form action entirely. The cached form is also kept in
        // mSearchFormBuilder so the tutorial and search params receive it later.
        FormBuilder cachedForm = loadSearchFormFromCache();

        QuabemexLogger.getInstance().debugLog(TAG + " loadSearchForm: " + (cachedForm == null?"empty cache":"from cache"));
        if (cachedForm != null) {
            mSearchFormBuilder = cachedForm;
            onSearchFormLoaded(cachedForm);
        } else {
            registerReceiver(mFormListener, "com.quabemex.bbs.get.search.announce.form");
            ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.search.announce.form");
        }
    }

    private void loadNewAnnounceForm() {
        QuabemexLogger.getInstance().log(TAG, "Load form...");
        registerReceiver(mNewAnnounceFormListener, "com.quabemex.bbs.get.add.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.add.announce.form");
    }

    private void onNewAnnounceFormAvailable(FormBuilder formBuilder) {
        // The tutorial receives both the search form and the freshly loaded add-announce form as
        // extras.
        openTutorial(mSearchFormBuilder, formBuilder);
    }

    private void onSearchFormLoaded(FormBuilder formBuilder) {
        QuabemexLogger.getInstance().debugLog(TAG + " onSearchFormLoaded: " + (formBuilder== null?"null":"not null"));

        nextScreen(formBuilder);
    }
    private ActionDataListener<FormBuilderData> mNewAnnounceFormListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {

        @Override
        public int onActionSuccess(FormBuilderData extras) {
            QuabemexLogger.getInstance().log(TAG, "On get form success");
            // If the view is gone or destroyed, the loaded form is dropped and no tutorial opens.
            if (mView != null && !mView.getIsDestroyed())
                onNewAnnounceFormAvailable(extras.getFormBuilder());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData extras) {
            // showError runs only when fixApiBlocker returns false.
            if (!fixApiBlocker(mView, extras))
                getView().showError();
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };
    private ActionDataListener<FormBuilderData> mFormListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {

        @Override
        public int onActionSuccess(FormBuilderData extras) {
            QuabemexLogger.getInstance().log(TAG, "Form loaded, send to SearchParams");

            // The form is stored and cached before the readiness check, so even a delayed result
            // is persisted.
            mSearchFormBuilder = extras.getFormBuilder();

            //save to cache
            CacheUtil.getInstance().cacheSearchForm(mSearchFormBuilder.packToJSON());

            // While the view is not ready or is paused, it returns RESULT_DELAYED instead of
            // navigating.
            if (!isReadyProcessData() || getActivity().getIsPaused()) {
                return RESULT_DELAYED;
            } else {
                onSearchFormLoaded(extras.getFormBuilder());
            }

            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData extras) {
            QuabemexLogger.getInstance().log(TAG, "Form loading error");
            if (!fixApiBlocker(mView, extras))
                getView().showError();
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Started for result with TUTORIAL_REQUEST_CODE so onActivityResult routes the outcome to
     * onTutorialResult; the analytics event is sent after the start.
     */
    private void openTutorial(FormBuilder searchFormBuilder, FormBuilder newAnnounceBuilder) {
        QuabemexLogger.getInstance().log(TAG, "Start tutorial");
        Intent intent = new Intent(getView(), StartTutorActivity.class);
        intent.putExtra("com.quabemex.bbs.tutor.form", searchFormBuilder);
        intent.putExtra("com.quabemex.bbs.tutor.new_announce.form", newAnnounceBuilder);
        getView().startActivityForResult(intent, StartTutorActivity.TUTORIAL_REQUEST_CODE);
        AnalyticsEventsListener.getInstance().onTutorialStart();
    }

    /**
     * Returns null for an empty cache string or JSON that fails to parse; either way
     * loadSearchForm then requests the form through the action.
     */
    private FormBuilder loadSearchFormFromCache() {
        FormBuilder builder;
        String json = CacheUtil.getInstance().getCachedSearchForm();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            builder = new FormBuilder();
            builder.extractFromJSON(new JSONObject(json));
            return builder;
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG, "Read SearchForm from cache...");
            QuabemexLogger.getInstance().log(TAG, e);
            return null;
        }
    }

    /**
     * The launch activity finishes after opening the feed, so it leaves the back stack.
     */
    private void showFeed(FormBuilder builder) {
        QuabemexLogger.getInstance().log(TAG, "Cached form available. Load page.");
        openAnnouncesActivity(builder);
        getView().finish();
    }

    /**
     * With network the chain restarts at once; without it the restart waits
     * LOADING_INDICATOR_MIN_LIFE_TIME. startInitialization may still defer to resume.
     */
    public void repeatInitialization() {
        getView().showRepeatProcess();
        if (NetworkHelper.getInstance().isNetworkAvailable(getView())) {
            startInitialization();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startInitialization();
                }
            }, LOADING_INDICATOR_MIN_LIFE_TIME);
        }
    }
}
