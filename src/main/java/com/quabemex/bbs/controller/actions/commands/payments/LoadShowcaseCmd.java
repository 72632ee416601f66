/*
 * Builds a purchase showcase in three steps: it loads the service showcase from the API, queries
 * Google Play for details of its Play items, then merges those details with the showcase messages
 * into ShowcasesData. Subclasses supply the API request and may filter the Play details. Any
 * failure leaves mSuccess false with error data as output, except missing input data, which
 * returns with no output set. The Play helper is disposed right after the query.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.google.gson.JsonParseException;
import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabException;
import com.quabemex.bbs.billing.util.Inventory;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.payments.ShowcasesData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.methods.generic.GenericGetMethod;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoadShowcaseCmd extends PaymentCommand {

    private static final String TAG = LoadShowcaseCmd.class.getSimpleName();

    protected static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private boolean mSuccess = false;

    /**
     * Stays null when the constructor got data of another type. doAction then returns immediately.
     */
    protected AnnounceIdData mInputData;

    public LoadShowcaseCmd(Handler handler, int cmdId, ActionData actData) {
        super(handler, cmdId, actData);

        // isInstance also rejects null, so null action data leaves mInputData null instead of
        // throwing.
        if (AnnounceIdData.class.isInstance(actData)) {
            mInputData = (AnnounceIdData) actData;
        }
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Execute...");
        if (mInputData == null) {
            return;
        }

        // obtain install id to identify this buyer
        checkInstallId();

        // #1: load showcase from Mamba
        ShowCaseResponse.ShowCase showCase = getShowCaseFromMamba();
        // A null or empty service showcase ends the command with an UnknownError output before any
        // Play connection is made.
        if (showCase == null || showCase.isEmpty()) {
            sLogger.log(TAG, "Can't load showcase from Mamba API", true);
            mSuccess = false;
            mOutputData = new ApiErrorData(ApiManager.ErrorCase.UnknownError);
            return;
        }

        Map<String, SkuDetails> googlePlayShowCase = null;
        Map<String, ShowCaseResponse.PlayShowCaseItem> playShowCaseItemMap = showCase.getPlayItemsMap();
        // A showcase without Play items leaves googlePlayShowCase null and so fails below. A
        // showcase of messages only is never returned.
        if (playShowCaseItemMap != null && !playShowCaseItemMap.isEmpty()) {
            // #2: load showcase from Google Play
            googlePlayShowCase = getShowCaseFromPlay(new ArrayList<>(showCase.getPlayItemsMap().keySet()));
            // Disposed right after the query, so filterPlayShowcase runs while the helper is still
            // connected.
            disposePlayHelper();
        }

        if (googlePlayShowCase == null) {
            sLogger.log(TAG, "Can't load showcase from Google Play", true);
            mSuccess = false;
            // This failure path uses the base class's unknown-error data rather than the
            // ApiErrorData built above.
            mOutputData = getUnknownErrorMessageData();
            return;
        }

        //#3  build showcase : merge service data loaded from mamba and payments data loaded from google play.
        mOutputData = new ShowcasesData(googlePlayShowCase, showCase.getMessageItemsMap());

        // Set only after the output is built, so success always comes with a ShowcasesData output.
        mSuccess = true;
    }

    /**
     * Get showcase description from Google Play
     * @param itemIds list of items IDs inside a showcase
     * @return Map of SKU --> SkuDetails
     */
    protected Map<String, SkuDetails> getShowCaseFromPlay(List<String> itemIds) {
        // A null helper means the market connection failed, and the caller turns null into a
        // failed command.
        BBSPlayHelper helper = connectMarketLittleHelper();
        if (helper == null) {
            sLogger.log(TAG, "Connect to marked failed");
            return null;
        }

        Inventory inventory = null;
        try {
            sLogger.log(TAG, "LoadInventory for products: " + Arrays.toString(itemIds.toArray()));
            // The true argument asks queryInventory for more details. An IabException is only
            // printed, leaving inventory null.
            inventory = helper.queryInventory(true, itemIds);
        } catch (IabException e) {
            e.printStackTrace();
        }
        sLogger.log(TAG, "Inventory: " + inventory);
        if (inventory == null) {
            return null;
        }

        // SKUs with no details in the inventory are dropped. For example, querying 3 ids with
        // details for 2 gives a map of 2.
        Map<String, SkuDetails> detailsMap = new HashMap<>();
        for (String sku: itemIds) {
            sLogger.log(TAG, "Get details for '" + sku + "'");
            SkuDetails details = inventory.getSkuDetails(sku);
            if (details != null) {
                detailsMap.put(sku, details);
            }
        }
        // No details for any requested SKU counts as a failure, not as an empty showcase.
        if (detailsMap.isEmpty()) {
            sLogger.log(TAG, "No details was loaded");
            return null;
        }

        sLogger.log(TAG, "Details loaded: " + detailsMap.size());
        // Filtering runs only on a non-empty map. The result goes straight to the caller, and a
        // subclass could still return an empty map.
        return filterPlayShowcase(helper, inventory, detailsMap);
    }

    /**
     * Hook for subclasses. The base version returns the map it was given.
     */
    protected Map<String, SkuDetails> filterPlayShowcase(BBSPlayHelper helper, Inventory inventory,
                                                         Map<String, SkuDetails> detailsMap) {
        // default implementation doesn't filter
        return detailsMap;
    }

    /**
     * Get showcase from API
     * @return ShowCase description
     */
    protected ShowCaseResponse.ShowCase getShowCaseFromMamba() {
        sLogger.log(TAG, "Load showcase from mamba firstly");

        // Each subclass builds its own endpoint and parameters. Execution, parsing and error
        // handling stay here.
        GenericGetMethod<ShowCaseResponse> method = buildApiRequest();
        try {
            if (!executeMethod(method)) {
                return null;
            }
        } catch (JsonParseException ex) {
            // Parse errors are caught here rather than propagated. The URL and raw response, or
            // null when there is none, go to analytics before returning null.
            sLogger.log(TAG, "Exception while parsing showcase", true);
            sLogger.log(TAG, ex);
            AnalyticsEventsListener.getInstance().onShowcaseParseException(method.getExecutelUrl(),
                    method.getResponse() == null? null : method.getResponse().toString());
            return null;
        }

        ShowCaseResponse response = method.getResponseModel();
        // A response whose showcase is null is treated like a failed request.
        if (response == null || response.getShowCase() == null) {
            sLogger.log(TAG, "No showcase inside response. Abort");
            return null;
        }

        if (response.getShowCase().getPlayItemsMap() != null) {
            sLogger.log(TAG, "Items inside showcase: " + response.getShowCase().getPlayItemsMap().size());
        } else {
            sLogger.log(TAG, "No GooglePlay items inside showcase");
        }

        return response.getShowCase();
    }

    /**
     * Must return a method typed for ShowCaseResponse. It runs after the mInputData null check, so
     * implementations can read mInputData.
     */
    protected abstract GenericGetMethod<ShowCaseResponse> buildApiRequest();

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
