/*
 * Command that registers one purchase, passed in as PurchaseDetailsData, with the backend and
 * then, for in-app products, consumes it on the Play market. doAction runs the checks, the server
 * request and the consume in order. getSuccessful reports whether the server accepted the
 * purchase.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabException;
import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.payments.PurchaseDetailsData;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class PurchaseProductCmd extends PaymentCommand {
    private static final String TAG = PurchaseProductCmd.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private PurchaseDetailsData mInputData;
    private boolean mSuccess = false;

    public PurchaseProductCmd(Handler callbackHandler, int actionId, ActionData inputData) {
        super(callbackHandler, actionId, inputData);
        // Input of any other type leaves mInputData null, and doAction then returns without a
        // request.
        if (PurchaseDetailsData.class.isInstance(inputData)) {
            mInputData = (PurchaseDetailsData) inputData;
        }
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Execute...");
        // Each early return leaves mSuccess false.
        if (mInputData == null || mInputData.getDetails() == null) {
            sLogger.log(TAG, "Purchase doesn't available");
            return;
        }
        if (!checkInstallId()) {
            sLogger.log(TAG, "Installation id doesn't available");
            return;
        }
        PurchaseDetails details = mInputData.getDetails();
        BaseResponseModel response = requestPurchase(details.getPurchase(), details.getSkuDetails());
        if (response == null) {
            return;
        }
        // A positive errorCode counts as rejection, so the purchase is not consumed; zero or a
        // negative value goes on.
        if (response.errorCode > 0) {
            sLogger.log(TAG, "Method completed with error: " + response.errorCode);
            return;
        }
        // Only in-app items are consumed here, so they can be bought again; subscriptions are left
        // as they are.
        if (details.itIsInApp()) {
            consumePurchase(details);
        }
        // Set once the server accepted the purchase; a failed consume in consumePurchase is only
        // logged and does not change this.
        mSuccess = true;
    }

    /**
     * Connects a fresh helper through connectMarketLittleHelper, and a failed connection or
     * IabException is logged without being rethrown.
     */
    private void consumePurchase(PurchaseDetails details) {
        sLogger.log(TAG, "Consume purchase on market: " + details.getPurchase());
        BBSPlayHelper helper = connectMarketLittleHelper();
        if (helper == null) {
            sLogger.log(TAG, "Connect to marked failed");
            return;
        }
        try {
            helper.consume(details.getPurchase());
            sLogger.log(TAG, "Purchase consumed!");
        } catch (IabException e) {
            e.printStackTrace();
            sLogger.log(TAG, "Exception when consuming purchase:", true);
            sLogger.log(TAG, e.getMessage(), true);
        }
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
