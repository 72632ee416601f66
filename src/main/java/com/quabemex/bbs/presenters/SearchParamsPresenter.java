/*
 * Runs the search-parameters screen. It gets a search form from the launching intent, from a
 * cached JSON copy, or from a network action, and shows it in the activity's fragment. On request
 * it submits the form to fetch announces, then opens the results screen and finishes. Three action
 * listeners route results back: one for the first form load, one for a background refresh of a
 * cached form, and one for the search itself. The current form lives in mSearchFormBuilder and is
 * written back to the cache when it is loaded, refreshed, submitted or when the activity is
 * destroyed.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;

import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.SearchPropertiesData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.filesystem.CacheUtil;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchParamsPresenter extends ActivityPresenter<SearchParamsActivity> {

    private static final String TAG = SearchParamsPresenter.class.getSimpleName();

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Form currently displayed; it stays null until one of the init paths delivers a form, which
     * is why the update listener and onActivityDestroy check it before use.
     */
    private FormBuilder mSearchFormBuilder;
    /**
     * Read from the launching intent; when true this screen is the user's first search, so parent
     * navigation is switched off.
     */
    private boolean mItIsFirstSearch = false;

    /**
     * Handles the blocking first load used when no usable form is available; on success the form
     * is cached before being shown.
     */
    private ActionDataListener<FormBuilderData> mFormLoadingListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {

        @Override
        public int onActionSuccess(FormBuilderData actionResult) {
            sLogger.log(TAG, "On load search form success");
            FormBuilder formBuilder = actionResult.getFormBuilder();
            cacheSearchForm(formBuilder);
            onSearchFormAvailable(formBuilder);
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            sLogger.log(TAG, "On load search form fail");
            // A true result means a blocker is being handled with the user, so the error state is
            // set only when the failure cannot be resolved that way.
            if(fixApiBlocker(mView, actionData)) {
                // waiting for user action
            } else {
                onSearchFormLoadingError();
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Handles the background refresh started after a cached form is shown; a failure only goes
     * through blocker handling and leaves the cached form on screen.
     */
    private ActionDataListener<FormBuilderData> mFormUpdateListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {

        @Override
        public int onActionSuccess(FormBuilderData actionResult) {
            QuabemexLogger.getInstance().log(TAG, "Form updating loaded");
            // The refresh is reconciled only against a form that is already displayed.
            if(mSearchFormBuilder != null) {
                onFormUpdateSucces(actionResult.getFormBuilder());
            }
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            QuabemexLogger.getInstance().log(TAG, "Form updating error");
            fixApiBlocker(mView, actionData);
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Receives the result of the search submitted by loadFeed.
     */
    private ActionDataListener<AnnouncesPage> mFeedListener = new ActionDataListener<AnnouncesPage>(AnnouncesPage.class) {
        @Override
        public int onActionSuccess(AnnouncesPage actionResult) {
            QuabemexLogger.getInstance().log(TAG, "Feed loaded: "+actionResult);
            onFeedLoadingSuccess(actionResult);
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            QuabemexLogger.getInstance().log(TAG, "Feed failed to load");
            // As with the form load, the error state is shown only when no blocker takes over.
            if(fixApiBlocker(mView, actionData)) {
                // waiting for user action
            } else {
                onFeedLoadingError();
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Picks the form source in priority order: intent extra, then cache, then API; only the cache
     * path also starts a refresh.
     */
    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();
        // check here that activity belong for first search
        if (mView.getIntent().hasExtra("bbs.extra.disable.back.action")) {
            // getExtras() is non-null here because hasExtra has just returned true.
            mItIsFirstSearch = mView.getIntent().getExtras().getBoolean("bbs.extra.disable.back.action");
            if (mItIsFirstSearch) {
                // disable back arrow
                mView.disableParentBehaviour();
            }
        }
        if(mView.getIntent().hasExtra("bbs.activity.extra.search.form")) {
            initByIntent(mView.getIntent());
        } else {
            FormBuilder formBuilder = getFromCache();
            if(formBuilder != null) {
                initByCache(formBuilder);
            } else {
                initByAPI();
            }
        }
    }

    private void initByIntent(Intent intent) {
        QuabemexLogger.getInstance().log(TAG, "Init by intent");

        // The extra key can be present while holding null, in which case the form is loaded from
        // the API instead.
        FormBuilder intentForm = intent.getParcelableExtra("bbs.activity.extra.search.form");
        if(intentForm != null) {
            QuabemexLogger.getInstance().log(TAG, "Form inside intent: ");
            QuabemexLogger.getInstance().log(TAG, intentForm.toString());
            cacheSearchForm(intentForm);
            onSearchFormAvailable(intentForm);
        } else {
            initByAPI();
        }
    }

    private void initByCache(FormBuilder formBuilder) {
        QuabemexLogger.getInstance().log(TAG, "Init by cache");
        QuabemexLogger.getInstance().log(TAG, "Form in cache: ");
        QuabemexLogger.getInstance().log(TAG, formBuilder.toString());
        onSearchFormAvailable(formBuilder);
        // The cached form is shown at once so the user can start typing, and the fresh copy is
        // reconciled later by mFormUpdateListener.
        updateForm();
    }

    private void updateForm() {
        sLogger.log(TAG, "Update search Form...");
        // updateForm and initByAPI request the same action with different listeners, so how the
        // result is handled depends on which path registered.
        registerReceiver(mFormUpdateListener, "com.quabemex.bbs.get.search.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.search.announce.form");
    }

    private void initByAPI() {
        sLogger.log(TAG, "Load search Form...");
        // The loading state is set first because no form exists to display while the request runs.
        mView.setState(SearchParamsActivity.STATE_LOADING_FORM);
        registerReceiver(mFormLoadingListener, "com.quabemex.bbs.get.search.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.search.announce.form");
    }

    /**
     * Returns null when the cache flag is off, the stored string is null or empty, or the JSON
     * does not parse, so the caller falls back to the API.
     */
    private FormBuilder getFromCache() {
        if(!CacheUtil.getInstance().getIsCachedSearchFormAvailable()) {
            return null;
        }
        String strSearchForm = CacheUtil.getInstance().getCachedSearchForm();
        if(strSearchForm == null || strSearchForm.length() == 0) {
            return null;
        }
        FormBuilder formBuilder = null;
        try {
            formBuilder = new FormBuilder();
            JSONObject jsonFormData = new JSONObject(strSearchForm);
            formBuilder.extractFromJSON(jsonFormData);
        } catch (JSONException ex) {
            sLogger.log(TAG, "Read SearchForm from cache...");
            QuabemexLogger.getInstance().log(TAG, ex);
            // A builder that failed part-way through parsing is discarded rather than shown.
            formBuilder = null;
        }
        return formBuilder;
    }

    private void onSearchFormAvailable(FormBuilder formBuilder) {
        mSearchFormBuilder = formBuilder;
        // The fragment renders whichever builder instance it is given, so later in-place changes
        // to mSearchFormBuilder reach the screen.
        mView.getFragment().setFormBuilder(mSearchFormBuilder);
        mView.setState(SearchParamsActivity.STATE_FORM_INPUT);
        AnalyticsEventsListener.getInstance().onSearchPropertiesOpen();
    }

    private void onSearchFormUpdated() {
        mView.getFragment().onFormUpdated();
    }

    private void onSearchFormLoadingError() {
        mView.setState(SearchParamsActivity.STATE_ERROR);
    }

    /**
     * If the fresh form is compatible, only its properties are merged into the existing instance
     * and the fragment is told to refresh in place. Otherwise the user's entered values are copied
     * into the new form, the target choice is carried over, and the fragment is switched to the
     * new form. In both cases the resulting form is cached.
     */
    private void onFormUpdateSucces(FormBuilder newFromBuilder) {
        boolean hasSameForms = mSearchFormBuilder.getIsItCompatibleNode(newFromBuilder);
        QuabemexLogger.getInstance().log(TAG, "Form it is same: "+hasSameForms);
        if(hasSameForms) {
            QuabemexLogger.getInstance().log(TAG, "Update current form properties");
            mSearchFormBuilder.mergeProperties(newFromBuilder);
            onSearchFormUpdated();
        } else {
            QuabemexLogger.getInstance().log(TAG, "Merge old form into new one");
            newFromBuilder.mergeValues(mSearchFormBuilder);
            // keep the previously selected target in the new form
            SelectorField targetField = (MappedSelectorField) newFromBuilder.getField("target");
            MappedSelectorField oldTargetField = (MappedSelectorField) mSearchFormBuilder.getField("target");
            // The old target choice is carried over only when both forms have a target and the old
            // one has a selected variant.
            if(targetField != null && oldTargetField != null && oldTargetField.getSelectedVariant() != null) {
                targetField.select(oldTargetField.getSelectedVariant());
            }
            // From here on the new form replaces the old one, so later searches and caching use
            // it.
            mSearchFormBuilder = newFromBuilder;
            mView.getFragment().setFormBuilder(mSearchFormBuilder);
        }
        // Caches the reconciled form so the next launch starts from it.
        cacheSearchForm(mSearchFormBuilder);
    }

    private void cacheSearchForm(FormBuilder builder) {
        QuabemexLogger.getInstance().log(TAG, "Cache search form");
        CacheUtil.getInstance().cacheSearchForm(builder.packToJSON());
    }

    /**
     * Called from the activity once a form is shown; mSearchFormBuilder must be non-null or the
     * logging line fails.
     */
    public void onSearchRequest() {
        QuabemexLogger.getInstance().log(TAG, "Curr form: ");
        QuabemexLogger.getInstance().log(TAG, mSearchFormBuilder.toString());
        QuabemexLogger.getInstance().log(TAG, "Cache form...");
        // The form is cached before the search so the entered values survive even if the search
        // fails.
        cacheSearchForm(mSearchFormBuilder);
        AnalyticsEventsListener.getInstance().onSearchRequest(mSearchFormBuilder);
        loadFeed();
    }

    private void loadFeed() {
        sLogger.log(TAG, "Load Feed...");
        // Switches the screen to its searching state while the request is pending.
        mView.setState(SearchParamsActivity.STATE_SEARCHING);
        registerReceiver(mFeedListener, "com.quabemex.bbs.post.search.announce.form");
        // The feed is requested in all languages only when the announce language setting equals 1.
        boolean allLang = UserModel.getInstance().getAnnounceLang() == UserModel.ANNOUNCE_LANG_ALL;
        ActionsManager.getsInstance().doAction(
                "com.quabemex.bbs.post.search.announce.form",
                new SearchPropertiesData(mSearchFormBuilder, 10, 0, allLang)
        );
    }
    /**
     * The updated form is passed on and the results screen opened before this activity finishes.
     */
    private void onFeedLoadingSuccess(AnnouncesPage announcesPage) {
        notifyUpdatedForm(mSearchFormBuilder, announcesPage);
        openAnnouncesActivity(announcesPage, mSearchFormBuilder);
        mView.finish();
    }

    private void onFeedLoadingError() {
        mView.setState(SearchParamsActivity.STATE_ERROR);
    }

    /**
     * Cancelling a blocker closes the screen rather than leaving it in an error or loading state.
     */
    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();
        mView.finish();
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        // A fixed blocker also closes the screen instead of retrying the failed action.
        mView.finish();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        sLogger.log(TAG, "onActivityDestroy");
        // Saves the last edited form so the next launch can start from the cache.
        if(mSearchFormBuilder != null) {
            cacheSearchForm(mSearchFormBuilder);
        }
    }
}
