package com.quabemex.bbs.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The app's helper over the Google Play billing service: set-up, purchase flows, inventory and
 * consumption. A purchase flow ends before launch* returns, and its listener is called on the
 * caller's thread.
 */
public class BBSPlayHelper {

    private static final String TAG = "BBSPlayHelper";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private String mPackageName;
    private PlayBillingService mService;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * base64Key is the app's market licence key. The server checks purchase signatures, so the
     * helper does not.
     */
    public BBSPlayHelper(Context context, String base64Key) {
        mPackageName = context.getPackageName();
    }

    /**
     * Connects to the billing service and always calls the listener, on this thread.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = PlayBillingService.getInstance();
        QuabemexLogger.getInstance().log(TAG, "Billing service connected");
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void dispose() {
        mService = null;
    }

    /**
     * No purchase flow waits for an activity result, so the result is never handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, listener, extraData);
    }

    /**
     * Paid, the listener gets response 0 and the purchase; otherwise the market's response code
     * (1 when the user did not pay) and null.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        PlayBillingService.BuyResult result = mService.buy(mPackageName, sku, itemType, extraData);
        QuabemexLogger.getInstance().log(TAG, "Purchase flow for '" + sku + "' ended: " + result.response);
        if (result.response != 0) {
            listener.onIabPurchaseFinished(new IabResult(result.response,
                    "Unable to buy item, response " + result.response), null);
            return;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(itemType, result.purchase.json, result.purchase.signature);
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG, e);
            listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
            return;
        }
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
    }

    /**
     * Lists owned in-apps and subscriptions. With querySkuDetails it also loads the details of
     * the owned SKUs and of moreSkus, which may be null.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        try {
            for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                List<String> skus = new ArrayList<String>();
                for (PlayBillingService.OwnedPurchase owned : mService.getPurchases(itemType)) {
                    Purchase purchase = new Purchase(itemType, owned.json, owned.signature);
                    inventory.addPurchase(purchase);
                    skus.add(purchase.getSku());
                }
                if (!querySkuDetails) {
                    continue;
                }
                if (moreSkus != null) {
                    skus.addAll(moreSkus);
                }
                for (String json : mService.getSkuDetails(itemType, skus)) {
                    inventory.addSkuDetails(new SkuDetails(itemType, json));
                }
            }
        } catch (JSONException e) {
            throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Only in-app purchases can be consumed.
     */
    public void consume(Purchase purchase) throws IabException {
        checkSetupDone("consume");
        if (!purchase.itIsInApp()) {
            throw new IabException(-1010, "Items of type '" + purchase.getType() + "' can't be consumed.");
        }
        int response = mService.consume(purchase.getToken());
        if (response != 0) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    private void checkSetupDone(String operation) {
        if (mService == null) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }
}
