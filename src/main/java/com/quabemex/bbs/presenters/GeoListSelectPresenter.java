/*
 * Lets the user walk a geo hierarchy one list at a time and returns the chosen final variant to
 * the caller. Each non-final choice is pushed onto mSelectedVariants, and its key loads the next
 * list through ActionsManager, with results coming back to mGeoListListener. Back pops the stack
 * and reloads the parent's list, or the root list once the stack is empty. mCurrIndex marks the
 * top of the stack, is -1 at the root, and drives the back button and the title. A final variant
 * ends the activity with RESULT_OK and puts the variant in the result intent.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.Intent;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.GeoListSelectActivity;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.GeoListPropertiesData;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListData;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.view.geolist.GeoListFragment;

import java.util.ArrayList;
import java.util.List;

public class GeoListSelectPresenter extends ActivityPresenter<GeoListSelectActivity> {

    private static final String TAG = GeoListSelectPresenter.class.getSimpleName();

    /**
     * -1 means the root list; pushes and pops keep it equal to mSelectedVariants.size() - 1.
     */
    private int mCurrIndex = -1;
    /**
     * Taken from the caller, 0 by default, and sent unchanged with every list request.
     */
    private int mLevel = 0;
    private List<GeoListVariant> mSelectedVariants;

    @Override
    public void onPresenterAttached() {
        if (mView.getIntent().hasExtra("bbs.intent.extra.selected.geolist.level")) {
            mLevel = mView.getIntent().getIntExtra("bbs.intent.extra.selected.geolist.level", 0);
        }
        // The listener and an empty stack are set before the first load, so selections always find
        // them ready.
        mView.getFragment().setGeoSelectListener(mVariantSelectListener);
        mSelectedVariants = new ArrayList<>();
        loadGeoList();
    }

    private void loadGeoList() {
        mView.setTitle(mView.getResources().getString(R.string.ab_title_geoselect_activity));
        // A null location id requests the top-level list, under the title from resources.
        loadGeoList(null);
    }

    private void loadGeoList(String locationId) {
        mView.setState(GeoListSelectActivity.STATE_LOADING);

        // Registering before doAction makes sure the result reaches mGeoListListener.
        registerReceiver(mGeoListListener, "com.quabemex.bbs.get.geo.list");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.get.geo.list",
                new GeoListPropertiesData(locationId, mLevel)
        );
    }

    /**
     * Display loaded variants in the fragment
     * @param geoListData variant list
     */
    private void onGeoListLoadSuccess(GeoListData geoListData) {
        // At the root the resource title from loadGeoList() stays; deeper lists show their own
        // name when the data has one.
        if (mCurrIndex >= 0 && geoListData.getName() != null) {
            mView.setTitle(geoListData.getName());
        }
        QuabemexLogger.getInstance().log(TAG, "GeoList loaded: " + geoListData.toString());
        mView.setState(GeoListSelectActivity.STATE_VARIANTS_SELECT);
        mView.displayBackButton(mCurrIndex >= 0);
        mView.getFragment().displayVariants(geoListData.getVariants());
    }

    /**
     * Load error, show error state
     */
    private void onGeoListLoadError() {
        mView.setState(GeoListSelectActivity.STATE_ERROR);
    }

    /* Error dialog timed out */
    public void onErrorDialogTimedOut() {
        mView.finish();
    }

    /* ============================= Try to process user ations ============================= */

    /* Process variant select */
    private void onVariantSelect(GeoListVariant variant) {
        // A final variant ends the selection without being pushed.
        if (variant.getisLast()) {
            onVariantReady(variant);
        } else {
            // For example, picking A and then B gives mCurrIndex 1 with [A, B], and the list for
            // B's key is loaded next.
            mCurrIndex++;
            mSelectedVariants.add(mCurrIndex, variant);
            goNext(variant);
        }
    }

    private void goNext(GeoListVariant variant) {
        loadGeoList(variant.getKey());
    }

    private void goBack() {
        // Pops the top entry; onBackRequest calls this only when mCurrIndex is at least 0.
        mSelectedVariants.remove(mCurrIndex);
        mCurrIndex--;

        mView.displayBackButton(mCurrIndex >= 0);

        if (mCurrIndex < 0) {
            // An empty stack goes back to the root list and its resource title; otherwise the list
            // under the new top entry is reloaded.
            loadGeoList();
        } else {
            loadGeoList(mSelectedVariants.get(mCurrIndex).getKey());
        }
    }

    public void onBackRequest() {
        QuabemexLogger.getInstance().log(TAG, "OnBackRequest");
        // At the root the request is ignored here.
        if (mCurrIndex >= 0) {
            goBack();
        }
    }

    /* Inform controller that we select main variant */
    private void onVariantReady(GeoListVariant variant) {
        Intent intent = new Intent();
        intent.setAction("bbs.intent.action.geo.select");
        // The caller reads the chosen variant from this extra in the result intent.
        intent.putExtra("bbs.intent.extra.selected.geolist.variant", variant);
        QuabemexLogger.getInstance().log(TAG, "Variant: "+ variant.toString());
        mView.setResult(Activity.RESULT_OK, intent);
        mView.finish();
    }

    /* ============================= Fragment listeners ============================= */
    private GeoListFragment.OnGeoLocationSelectListener mVariantSelectListener = new GeoListFragment.OnGeoLocationSelectListener() {
        @Override
        public void onGeoLocationSelected(final GeoListVariant variant) {
            onVariantSelect(variant);
        }
    };

    /* ============================= Controller listeners ============================= */

    /* Get GeoList for id request recieve final result */
    private ActionDataListener<GeoListData> mGeoListListener = new ActionDataListener<GeoListData>(GeoListData.class) {

        @Override
        public int onActionSuccess(GeoListData actionData) {
            // Results that arrive after the activity is destroyed are ignored.
            if (mView != null && !mView.getIsDestroyed()) {
                // An empty list is treated as a load error, since there is nothing to choose.
                if (actionData.isEmpty()) {
                    onGeoListLoadError();
                } else {
                    onGeoListLoadSuccess(actionData);
                }
            }
            return RESULT_PROCESSED;
        }

        @Override
        public int onActionFail(ActionData actionData) {
            if (mView != null && !mView.getIsDestroyed()) {
                // The error state is shown only when fixApiBlocker does not take the failure.
                if (!fixApiBlocker(mView, actionData)) {
                    onGeoListLoadError();
                }
            }
            return RESULT_PROCESSED;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();
        // A cancelled blocker closes the screen.
        mView.finish();
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
        // A fixed blocker also closes the screen, because no request is recorded for a retry.
        mView.finish();
    }
}
