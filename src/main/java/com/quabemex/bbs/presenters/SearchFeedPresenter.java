/*
 * Shows a paged feed of announce search results in a fragment and keeps it in step with broadcast
 * updates. On attach it shows a loader and reads the activity intent: a search form plus a
 * preloaded page is displayed at once, a form alone starts a first-page request, and no form falls
 * back to the cached form or to a form request. Pages are requested through ActionsManager and
 * answered in mFeedListener; mOffset, mPageRequested and mAppendRequest carry state between
 * loadPage and that listener. The three receivers share one group, so intents that arrive with no
 * view are held and replayed on resume.
 */
package com.quabemex.bbs.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.SearchPropertiesData;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.filesystem.CacheUtil;
import com.quabemex.bbs.helpers.NetworkHelper;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnouncesPage;
import com.quabemex.bbs.view.announce.feed.AnnouncesFeedFragment;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFeedPresenter extends FragmentPresenter<AnnouncesFeedFragment> {

    private static final String TAG = "SearchFeedPresenter";
    /**
     * Used both as the number of announces per request and as the offset step between pages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Milliseconds to wait in onReloadData before reloading when no network is available.
     */
    private static final int LOADING_INDICATOR_MIN_LIFE_TIME = 1000;

    /**
     * True from loadPage until the feed listener answers; loadNextPage ignores calls while it is
     * set.
     */
    private boolean mPageRequested = false;
    /**
     * Set by loadPage and read by mFeedListener to choose between appending and replacing, so it
     * describes only the latest request.
     */
    private boolean mAppendRequest = false;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the presenter, so
     * delayed reloads run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Offset of the most recently requested page; hasMorePages measures from it.
     */
    private int mOffset = 0;
    /**
     * Chooses between an error dialog over shown results and a full empty-feed error in
     * onFeedLoadError.
     */
    private boolean mHasDisplayedData = false;

    /**
     * Form sent with every page request; it must be set before loadPage runs.
     */
    private FormBuilder mSearchForm;
    private static final String CUSTOM_RECEIVER_GROUP = "custom_group";

    /**
     * Re-initialises the feed from the broadcast intent, falling back to the cache-or-API path
     * when that intent has no form.
     */
    private BroadcastReceiver mFeedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null) {
                if (!initDataByIntent(intent)) {
                    initByApi();
                }
            } else {
                // With no view, the intent is handed back for delayed delivery and replayed by
                // resendDelayedForTag in onPresenterResumed.
                BroadcastManager.getInstance().sendDelayedData(this, intent);
            }
        }
    };

    private BroadcastReceiver mAnnounceStatusUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuabemexLogger.getInstance().debugLog("mFeedUpdateReceiver onReceive[action: " + intent.getAction() + "]");
            if (getView() == null) {
                BroadcastManager.getInstance().sendDelayedData(this, intent);
                return;
            }

            // An announce id is required; a broadcast without one changes nothing.
            String id = intent.getStringExtra("bbs.activity.extra.announce.id");
            if (id == null) return;

            // Each extra is checked on its own, so one broadcast can mark an announce answered,
            // read and VIP together.
            if (intent.hasExtra("bbs.activity.extra.announce.answer")) {
                getView().markAnswered(id);
            }

            if (intent.hasExtra("bbs.activity.extra.announce.read")) {
                getView().markRead(id);
            }

            if (intent.hasExtra("bbs.activity.extra.announce.vip")) {
                getView().markVip(id);
            }
        }
    };

    private BroadcastReceiver mFeedRemoveAnnounceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuabemexLogger.getInstance().debugLog("mFeedUpdateReceiver onReceive[action: " + intent.getAction() + "]");
            if (getView() == null) {
                BroadcastManager.getInstance().sendDelayedData(this, intent);
                return;
            }

            String[] idsList = intent.getStringArrayExtra("bbs.activity.extra.announce.ids");
            // A missing or empty id array is ignored.
            if (idsList != null && idsList.length > 0) {
                getView().hideAnnounce(Arrays.asList(idsList));
            }
        }
    };

    @Override
    public void onPresenterAttached() {
        super.onPresenterAttached();

        // The loader is shown first so every init path starts from the same loading state.
        getView().showLoading();

        if (!initDataByIntent(getView().getActivity().getIntent())) {
            initByApi();
        }

        // All receivers join CUSTOM_RECEIVER_GROUP so onPresenterDetached can remove them
        // together.
        BroadcastManager.getInstance().registerReceiver(mFeedRemoveAnnounceReceiver, "com.quabemex.bbs.action.remove_announces.feed", CUSTOM_RECEIVER_GROUP);
        BroadcastManager.getInstance().registerReceiver(mAnnounceStatusUpdated, "com.quabemex.bbs.action.annouce.status.updated", CUSTOM_RECEIVER_GROUP);
        BroadcastManager.getInstance().registerReceiver(mFeedUpdateReceiver, "com.quabemex.bbs.action.announces.feed.updated", CUSTOM_RECEIVER_GROUP);
    }

    @Override
    protected void onPresenterResumed() {
        super.onPresenterResumed();
        // Delivers broadcasts that arrived while the view was missing.
        BroadcastManager.getInstance().resendDelayedForTag(CUSTOM_RECEIVER_GROUP);
    }

    @Override
    protected void onPresenterDetached() {
        BroadcastManager.getInstance().unregisterAllReceivers(CUSTOM_RECEIVER_GROUP);
        super.onPresenterDetached();
    }

    private void loadSearchForm() {
        QuabemexLogger.getInstance().log(TAG, "Load search form...");

        // The cache is tried first; the network request runs only when it yields no usable form.
        FormBuilder form = loadSearchFormFromCache();

        if (form == null) {
            loadSearchFormFromAPI();
        } else {
            onSearchFormCacheAvailable(form);
        }
    }

    private void loadSearchFormFromAPI() {
        QuabemexLogger.getInstance().log(TAG, "Cached form doesn't available. Load by API.");

        // The form listener is registered before the action is dispatched.
        registerReceiver(mFormListener, "com.quabemex.bbs.get.search.announce.form");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.search.announce.form");
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        // After a blocker is resolved the loaders are hidden.
        hideAnyLoadingView();
    }

    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();

        hideAnyLoadingView();
        // Cancelling a blocker closes the whole activity, not just the feed.
        getActivity().finish();
    }

    private void hideAnyLoadingView() {
        getView().hideLoaders();
    }

    private FormBuilder loadSearchFormFromCache() {
        FormBuilder cachedSearchForm = null;
        String cachedSearchFormData = CacheUtil.getInstance().getCachedSearchForm();

        // A null or empty cache string leaves the result null, which sends loadSearchForm to the
        // API.
        if (cachedSearchFormData != null && cachedSearchFormData.length() != 0) {
            FormBuilder fbForm = null;
            try {
                fbForm = new FormBuilder();
                fbForm.extractFromJSON(new JSONObject(cachedSearchFormData));
                cachedSearchForm = fbForm;
            } catch (JSONException je) {
                QuabemexLogger.getInstance().log(TAG, "Read SearchForm from cache...");
                QuabemexLogger.getInstance().log(TAG, je);
                cachedSearchForm = null;
            }
        }

        return cachedSearchForm;
    }

    private boolean initDataByIntent(Intent intent) {
        // A null intent counts as no usable data, so callers fall back to initByApi.
        if (intent == null) {
            return false;
        }

        if (initByIntent(intent)) {
            return true;
        }

        return false;
    }

    /**
     * The form is required and the page optional: form plus page shows the page with no request, a
     * form alone loads the first page, and no form returns false.
     */
    private boolean initByIntent(Intent intent) {
        FormBuilder form = getSearchFormFromIntent(intent);
        AnnouncesPage page = getFeedPageFromIntent(intent);


        QuabemexLogger.getInstance().log(TAG, "Init by intent");
        QuabemexLogger.getInstance().log(TAG, "Feed available: " + (page != null));
        QuabemexLogger.getInstance().log(TAG, "Form available: " + (form != null));

        if (form == null) {
            QuabemexLogger.getInstance().log(TAG, "Init isn't suitable for init, abort");
            return false;
        }

        if (page != null) {
            // Offset is reset so hasMorePages counts from the preloaded first page.
            mOffset = 0;
            mSearchForm = form;
            // Passing false replaces whatever the fragment showed.
            displayPage(page, false);
        } else {
            onSearchFormCacheAvailable(form);
        }

        return true;
    }

    private void initByApi() {
        QuabemexLogger.getInstance().log(TAG, "Init by API");
        loadSearchForm();
    }

    private FormBuilder getSearchFormFromIntent(Intent intent) {
        if (intent.hasExtra("bbs.activity.extra.search.form")) {
            return intent.getParcelableExtra("bbs.activity.extra.search.form");
        }
        return null;
    }

    private AnnouncesPage getFeedPageFromIntent(Intent intent) {
        if (intent.hasExtra("bbs.extra.loaded.feed")) {
            return intent.getParcelableExtra("bbs.extra.loaded.feed");
        }
        return null;
    }

    private void onSearchFormCacheAvailable(FormBuilder form) {
        QuabemexLogger.getInstance().log(TAG, "Cached form available. Load page.");

        mSearchForm = form;
        loadFirstPage();
    }

    private void loadFirstPage() {
        QuabemexLogger.getInstance().log(TAG, "Load first page");

        mOffset = 0;
        loadPage(mOffset);
    }

    public void loadNextPage() {
        // While a request is outstanding a further scroll does nothing, so offsets are not
        // skipped.
        if (mPageRequested) return;

        QuabemexLogger.getInstance().log(TAG, "Load next page");

        getView().showNextPageLoader();

        // Successive calls request offsets 10, 20, 30 after the first page at 0.
        mOffset += PAGE_SIZE;

        loadPage(mOffset);
    }

    private void loadPage(int offset) {
        // Offset 0 replaces the list and any other offset appends; for example offset 20 gives an
        // append request.
        mAppendRequest = (offset != 0);

        QuabemexLogger.getInstance().log(TAG, "Load page with offset " + offset + ", it is append request: " + mAppendRequest);

        // allLang is true only when getAnnounceLang() returns 1.
        boolean allLang = UserModel.getInstance().getAnnounceLang() == UserModel.ANNOUNCE_LANG_ALL;

        // Bundles the form, page size, offset and language flag into one search request.
        SearchPropertiesData data = new SearchPropertiesData(mSearchForm, PAGE_SIZE, offset, allLang);
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.post.search.announce.form", data);
        registerReceiver(mFeedListener, "com.quabemex.bbs.post.search.announce.form");

        // Marks the request as outstanding until mFeedListener answers.
        mPageRequested = true;
    }

    /**
     * A successful form load opens the search parameters screen with that form instead of loading
     * results; a failure that no blocker fix handles shows an empty feed.
     */
    private ActionDataListener<FormBuilderData> mFormListener = new ActionDataListener<FormBuilderData>(FormBuilderData.class) {
        @Override
        public int onActionSuccess(FormBuilderData data) {
            QuabemexLogger.getInstance().log(TAG, "Form loaded, send to SearchParams");

            openSearchParamsActivity(data.getFormBuilder());
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            QuabemexLogger.getInstance().log(TAG, "Form loading error");

            if (!fixApiBlocker(getActivity(), data)) {
                getView().showEmptyFeed();
            }

            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Receives search result pages; while isReadyProcessData is false it returns RESULT_DELAYED
     * instead of touching the view.
     */
    private ActionDataListener<AnnouncesPage> mFeedListener = new ActionDataListener<AnnouncesPage>(AnnouncesPage.class) {
        @Override
        public int onActionSuccess(AnnouncesPage page) {
            QuabemexLogger.getInstance().log(TAG, "On feed page loaded: " + page);
            // On success the outstanding flag is cleared before the readiness check.
            mPageRequested = false;

            if (!isReadyProcessData()) {
                return RESULT_DELAYED;
            }

            // A page arriving after the activity is destroyed is still reported as processed but
            // not displayed.
            if (!getActivity().getIsDestroyed())
                displayPage(page, mAppendRequest);
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData data) {
            QuabemexLogger.getInstance().log(TAG, "On feed loading error");

            if (!isReadyProcessData()) {
                return RESULT_DELAYED;
            }

            // On failure the flag is cleared only once the presenter is ready.
            mPageRequested = false;

            // Generic error handling runs only when fixApiBlocker does not handle the failure.
            if (!fixApiBlocker(getActivity(), data)) {
                onFeedLoadError();
            }

            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    private void onFeedLoadError() {
        getView().hideLoaders();
        // Paging stops after an error so no further next-page loads are offered.
        getView().setMorePagesAvailable(false);

        if (mHasDisplayedData) {
            getView().showErrorDialog();
        } else {
            getView().showEmptyFeedError();
        }
    }

    private boolean hasMorePages(int totalFeedSize) {
        // For example, offset 10 with a feed of 25 gives 20 < 25, so more pages exist; offset 20
        // gives 30 < 25, so none.
        return (mOffset + PAGE_SIZE) < totalFeedSize;
    }

    private void displayPage(AnnouncesPage page, boolean append) {
        QuabemexLogger.getInstance().log(TAG, "Display page: " + page + ", append: " + append);

        // Set even for an empty page, so a later error shows a dialog rather than the empty-feed
        // error.
        mHasDisplayedData = true;
        // Only an empty first page shows the empty feed; an empty appended page still passes
        // through and updates the more-pages flag.
        if (page.isEmpty() && !append) {
            getView().showEmptyFeed();
            return;
        }

        getView().displayAnnounces(page.getAnnounces(), append);
        getView().setMorePagesAvailable(hasMorePages(page.getFeedSize()));
    }

    public void onReloadRequest() {
        QuabemexLogger.getInstance().log(TAG, "mFeedFragmentListener onReloadRequest");

        // Detaches the listener of the outstanding request before a fresh first-page request
        // starts.
        if (mPageRequested) {
            unregisterReceiver(mFeedListener);
        }
        // The top loader marks a pull-to-reload rather than the full-screen loader.
        getView().displayLoadingAtTop(true);
        loadFirstPage();
    }

    public void onAnnounceDetail(Announce announce) {
        QuabemexLogger.getInstance().log(TAG, "On item #" + announce.getId() + " click");
        openAnnounce(announce);
    }

    private void openAnnounce(Announce announce) {
        // Open Edit Announce for announce created on such device
        if (announce.isCreatedOnThisDevice()) {
            openEditAnnounceActivity(announce.getId());
        } else {
            // The announce is recorded as viewed before its detail screen opens.
            announceWasViewed(announce.getId());

            openViewAnnounceActivity(announce);
        }
    }

    public void onNoResultRequest() {
        openSearchParamsActivity();
    }

    public void onReloadData() {
        getView().showLoading();

        // With a network the first page loads at once; without one the request waits 1000 ms so
        // the loader stays visible for at least that long.
        if (NetworkHelper.getInstance().isNetworkAvailable(getView().getContext()))
            loadFirstPage();
        else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            }, LOADING_INDICATOR_MIN_LIFE_TIME);
        }
    }
}
