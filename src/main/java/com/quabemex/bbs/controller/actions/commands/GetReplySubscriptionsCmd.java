/*
 * Decides which subscription data to offer for paid replies. Owned purchases of type "subs" are
 * read from the Google Play inventory. If there is at least one, the reply period left on the API
 * is checked, with a restore request when it is zero, and the owned subscriptions plus the
 * remaining count are returned. If there are none, the reply showcase is loaded and only its
 * subscription products are offered. Nested commands are built with a null handler and wait id -1,
 * called through run(), and their results are read right after.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabException;
import com.quabemex.bbs.billing.util.Inventory;
import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.commands.payments.GetAnswerPaymentPeriodLeft;
import com.quabemex.bbs.controller.actions.commands.payments.LoadReplyShowCaseCmd;
import com.quabemex.bbs.controller.actions.commands.payments.PaymentCommand;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.payments.ShowcasesData;
import com.quabemex.bbs.controller.actions.data.payments.SubscriptionsData;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.ApiErrorData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetReplySubscriptionsCmd extends PaymentCommand {
    private static final String TAG = "GetReplySubscriptionsCmd";
    private boolean mSuccess = false;

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    public GetReplySubscriptionsCmd(Handler answerHandler, int waitId) {
        super(answerHandler, waitId);
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Execute...");

        List<PurchaseDetails> activeSubscriptions = null;
        try {
            // An IabException is only logged; activeSubscriptions then stays null and is handled
            // like a failed Play connection below.
            activeSubscriptions = getOwnedSubscriptions();
        } catch (IabException e) {
            e.printStackTrace();
            sLogger.log(TAG, "Iab Exception: ", true);
            sLogger.log(TAG, e);
        }

        // Null means the inventory could not be read. An empty list means no subscriptions, and
        // that case goes to the showcase.
        if (activeSubscriptions == null) {
            sLogger.log(TAG, "Error load active subscriptions ", true);
            mSuccess = false;
            return;
        }

        int subscriptionsCount = activeSubscriptions.size();
        sLogger.log(TAG, "There is " + subscriptionsCount + " active subscriptions");

        if (subscriptionsCount > 0) {
            continueWithSubscribed(activeSubscriptions);
        } else {
            continueWithShowcase();
        }
    }

    private void continueWithShowcase() {
        sLogger.log(TAG, "Load subscriptions showcase...");
        LoadReplyShowCaseCmd cmd = new LoadReplyShowCaseCmd(null, -1, new AnnounceIdData(""));
        cmd.run();
        // On failure, the showcase command's own result is passed through as this command's
        // output, whatever its type.
        if (!cmd.getSuccessful() || !ShowcasesData.class.isInstance(cmd.getResultData())) {
            sLogger.log(TAG, "There is a problem with showcase loading", true);
            mSuccess = false;
            mOutputData = cmd.getResultData();
            return;
        }

        ShowcasesData showcases = (ShowcasesData) cmd.getResultData();
        showcases.getPlayShowcase();

        if (showcases.getPlayShowcase().entrySet().size() < 1) {
            sLogger.log(TAG, "Showcase is empty at all. Abort", true);
            mSuccess = false;
            return;
        }

        List<SkuDetails> subscriptionsVariants = new ArrayList<SkuDetails>();

        // Keeps only products whose details mark them as subscriptions, and in-app products are
        // logged and dropped. Example: a showcase with two subscriptions and one in-app product
        // offers two variants.
        for (Map.Entry<String, SkuDetails> entry : showcases.getPlayShowcase().entrySet()) {
            if (entry.getValue().itIsSubscription()) {
                sLogger.log(TAG, "Collect subscription kind of product: " + entry.getValue());
                subscriptionsVariants.add(entry.getValue());
            } else {
                sLogger.log(TAG, "Exclude inapp kind of product: " + entry.getValue());
            }
        }

        if (subscriptionsVariants.size() < 1) {
            sLogger.log(TAG, "Showcase doesn't have any subscription. Abort", true);
            mSuccess = false;
            return;
        }

        mOutputData = new SubscriptionsData(subscriptionsVariants);
        mSuccess = true;
    }

    private void continueWithSubscribed(List<PurchaseDetails> activeSubscriptions) {
        sLogger.log(TAG, "Continue with subscribed user");
        // Only the first owned subscription is used for a restore request, although the full list
        // goes into the result.
        Purchase purchase = activeSubscriptions.get(0).getPurchase();
        SkuDetails skuDetails = activeSubscriptions.get(0).getSkuDetails();

        sLogger.log(TAG, "Check payment period left...");
        GetAnswerPaymentPeriodLeft cmd = new GetAnswerPaymentPeriodLeft(null, -1);
        cmd.run();

        int reservedAnswers = cmd.getPeriodLeft();
        // A negative period means the API gave no period, so the command fails with UnknownError.
        if (reservedAnswers < 0) {
            sLogger.log(TAG, "Looks like we don't know payment period on API", true);
            mOutputData = new ApiErrorData(ApiManager.ErrorCase.UnknownError);
            mSuccess = false;
            return;
        }

        // Zero is taken to mean the API does not know this purchase, so it is sent for restore
        // and, if that succeeds, the same period command is run again for the updated count.
        if (reservedAnswers == 0) {
            sLogger.log(TAG, "Looks like there is unknown subscription. Restore on API", true);
            BaseResponseModel responseModel = requestRestore(purchase, skuDetails);
            // A failed restore ends the command without setting any output.
            if (responseModel == null || !responseModel.haveSuccessMessage()) {
                sLogger.log(TAG, "Can not restore this subscription.", true);
                mSuccess = false;
                return;
            }
            sLogger.log(TAG, "Subscription restored. Check period again");
            cmd.run();
            reservedAnswers = cmd.getPeriodLeft();
        }

        sLogger.log(TAG, "Reply payment period after all = " + reservedAnswers);

        // After the retry, 0 means the API still ignores the purchase and gives
        // PurchaseIgnoredByApi, while a negative value gives UnknownError. Example: 0, restore, 0
        // again yields PurchaseIgnoredByApi; 0, restore, then 5 returns the subscriptions with 5
        // reserved answers.
        if (reservedAnswers < 1) {
            ApiManager.ErrorCase errorCase = ApiManager.ErrorCase.UnknownError;
            if (reservedAnswers == 0) {
                errorCase = ApiManager.ErrorCase.PurchaseIgnoredByApi;
            }
            mOutputData = new ApiErrorData(errorCase, null);
            mSuccess = false;
            return;
        }

        mOutputData = new SubscriptionsData(activeSubscriptions, reservedAnswers);
        mSuccess = true;
    }

    private List<PurchaseDetails> getOwnedSubscriptions() throws IabException {
        sLogger.log(TAG, "Load owned subscriptions");

        BBSPlayHelper bbsPlayHelper = connectMarketLittleHelper();

        // A null helper from the inherited connectMarketLittleHelper means Google Play could not
        // be reached, and returning null makes doAction fail.
        if (bbsPlayHelper == null) {
            sLogger.log(TAG, "Failed connecting Google Play", true);
            return null;
        }

        Inventory inventory = bbsPlayHelper.queryInventory(true, null);

        // An inventory with no purchases yields an empty list rather than null, so the showcase
        // path runs.
        if (inventory.getAllPurchases() == null || inventory.getAllPurchases().size() < 1) {
            sLogger.log(TAG, "There is no any purchase in inventory");
            return new ArrayList<PurchaseDetails>();
        }

        List<PurchaseDetails> subscriptions = new ArrayList<PurchaseDetails>();

        for (Purchase purchase : inventory.getAllPurchases()) {
            if (purchase.getType().equals("subs")) {
                // Each subscription purchase is paired with the SKU details that the same
                // inventory holds for its SKU.
                subscriptions.add(new PurchaseDetails(purchase, inventory.getSkuDetails(purchase.getSku())));
            }
        }

        return subscriptions;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
