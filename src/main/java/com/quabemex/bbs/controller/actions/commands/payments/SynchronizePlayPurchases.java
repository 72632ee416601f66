/*
 * Command that brings the backend up to date with every purchase that Play holds for the user.
 * doAction connects the billing helper, loads the inventory and splits the purchases into
 * subscriptions and in-app items. Subscriptions are handled first: a restore is requested only
 * when the server reports no paid period left. In-app items are then reported to the server and
 * consumed. getSuccessful is true after a full pass or an empty inventory.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabException;
import com.quabemex.bbs.billing.util.Inventory;
import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.controller.actions.data.payments.PaymentPeriodData;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

public class SynchronizePlayPurchases extends PaymentCommand {

    private static final String TAG = SynchronizePlayPurchases.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Starts false; only a complete run or an inventory with no purchases sets it.
     */
    private boolean mSuccess;

    public SynchronizePlayPurchases(Handler callbackHandler, int actionId) {
        super(callbackHandler, actionId);
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Execute...");
        if (!checkInstallId()) {
            sLogger.log(TAG, "Installation id doesn't available");
            return;
        }
        sLogger.log(TAG, "Current install id: " + getInstallationId());
        BBSPlayHelper helper = connectMarketLittleHelper();
        if (helper == null) {
            sLogger.log(TAG, "Connect to marked failed");
            return;
        }
        sLogger.log(TAG, "Load user inventory...", true);
        Inventory inventory = null;
        try {
            // An IabException is logged and leaves inventory null, which ends the run below with
            // mSuccess false.
            inventory = helper.queryInventory(true, null);
        } catch (IabException e) {
            e.printStackTrace();
            sLogger.log(TAG, "Exception when query inventory", true);
            sLogger.log(TAG, e.getMessage(), true);
        }
        if (inventory == null) {
            return;
        }
        List<Purchase> purchases = inventory.getAllPurchases();
        // No purchases means nothing to sync, which counts as success.
        if (purchases == null || purchases.size() < 1) {
            sLogger.log(TAG, "There is no inventory purchases. Complete");
            mSuccess = true;
            return;
        }

        sLogger.log(TAG, "Inventory loaded. There is " + purchases.size() + " purchases");
        List<PurchaseDetails> inapps = new ArrayList<PurchaseDetails>();
        List<PurchaseDetails> subscriptions = new ArrayList<PurchaseDetails>();
        for (Purchase p : purchases) {
            sLogger.log(TAG, "Check purchase: " + p.toString());
            // Both checks run for every purchase, and each match adds a PurchaseDetails with the
            // SKU details looked up from the same inventory.
            if (p.itIsInApp()) {
                inapps.add(new PurchaseDetails(p, inventory.getSkuDetails(p.getSku())));
            }
            if (p.itIsSubscription()) {
                subscriptions.add(new PurchaseDetails(p, inventory.getSkuDetails(p.getSku())));
            }
        }
        sLogger.log(TAG, "There is " + subscriptions.size() + " subscriptions to actualize");
        sLogger.log(TAG, "And " + inapps.size() + " innap's to consume");
        if (!subscriptions.isEmpty()) {
            processSubscriptions(subscriptions);
        }
        if (!inapps.isEmpty()) {
            processInapps(helper, inapps);
        }
        // Releases the helper only after processInapps has finished using it for consume calls.
        disposePlayHelper();
        mSuccess = true;
    }

    /**
     * Reports each in-app purchase to the server; any non-null reply, whatever its errorCode,
     * queues the purchase. Consumption then runs as a second pass, and a failure on one item is
     * logged without stopping the rest.
     */
    private void processInapps(BBSPlayHelper helper, List<PurchaseDetails> inapps) {
        sLogger.log(TAG, "Process " + inapps.size() + " inapps purchases");
        List<Purchase> items = new ArrayList<Purchase>();
        for (PurchaseDetails d : inapps) {
            BaseResponseModel response = requestPurchase(d.getPurchase(), d.getSkuDetails());
            if (response != null) {
                sLogger.log(TAG, "Add purchase to consume query");
                sLogger.log(TAG, "Response message: '" + response.message + "', code: " + response.errorCode);
                items.add(d.getPurchase());
            }
        }
        sLogger.log(TAG, "Purchases to consume: " + items.size());
        // Counts only consumes that raised no IabException, for the summary log.
        int success = 0;
        for (Purchase p : items) {
            try {
                sLogger.log(TAG, "Consume purchase: #" + p.getOrderId() + " '" + p.getSku() + "', purchase time: " + p.getPurchaseTime());
                helper.consume(p);
                success++;
            } catch (IabException e) {
                sLogger.log(TAG, "Purchase exception:", true);
                sLogger.log(TAG, e.getMessage(), true);
                e.printStackTrace();
            }
        }
        sLogger.log(TAG, success + " items consumed");
    }

    /**
     * Restores at most one subscription, the first in the list, and only when the server-side
     * period has run out.
     */
    private void processSubscriptions(List<PurchaseDetails> subscriptions) {
        sLogger.log(TAG, "Process " + subscriptions.size() + " subscriptions purchases");
        sLogger.log(TAG, "Request a payment period left");
        // Runs the period query inline on this thread; it has no callback handler and -1 as its
        // action id.
        GetAnswerPaymentPeriodLeft executor = new GetAnswerPaymentPeriodLeft(null, -1);
        executor.run();
        // A failed query or a result of another type skips the restore, treating the period as
        // unknown.
        if (!executor.getSuccessful() || !PaymentPeriodData.class.isInstance(executor.getResultData())) {
            sLogger.log(TAG, "Can not check payment period left");
            return;
        }
        PaymentPeriodData data = (PaymentPeriodData) executor.getResultData();
        // Integer division truncates, e.g. 172800 seconds gives 2 days and 86399 gives 0; the
        // value is only logged.
        int daysLeft = data.getSecondsLeft() / 60 / 60 / 24;
        sLogger.log(TAG, "There is " + daysLeft + " days of payment period left");
        // The decision uses raw seconds, so even 86399 seconds, logged as 0 days, still counts as
        // an active period and skips the restore.
        if (data.getSecondsLeft() > 0) {
            sLogger.log(TAG, "There is payment period on the go. All ok. Skip");
            return;
        }
        requestRestore(subscriptions.get(0).getPurchase(), subscriptions.get(0).getSkuDetails());
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
