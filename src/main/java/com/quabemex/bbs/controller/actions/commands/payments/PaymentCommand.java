/*
 * Base for payment commands that report Play purchases to the backend and open a blocking
 * connection to the billing helper. requestPurchase and requestRestore both map a Purchase and its
 * SkuDetails into a PurchaseRequest and post it synchronously through the inherited executeMethod;
 * they differ only in endpoint and in the subscription check. connectMarketLittleHelper, its setup
 * callback and disposePlayHelper share the helper, the setup flag and the last result, guarded by
 * mMonitor. A connected helper stays live until disposePlayHelper runs, and each new connect
 * disposes the previous one first.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabResult;
import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.commands.ApiRequestCommand;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericPostMethod;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.controller.api.parser.payment.PurchaseRequest;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.BaseRequestDataGson;

public abstract class PaymentCommand extends ApiRequestCommand {

    private static final String TAG = PaymentCommand.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private BBSPlayHelper mPlayHelper;
    /**
     * Set to true only by the setup callback and reset by disposePlayHelper, so a stale true from
     * an earlier setup cannot end the wait in connectMarketLittleHelper early.
     */
    private boolean mSetupCompleted = false;
    /**
     * Lock and wait/notify object shared by the setup callback and the thread blocked in
     * connectMarketLittleHelper.
     */
    private Object mMonitor = new Object();
    private IabResult mlastSetupResult;

    public PaymentCommand(Handler callbackHandler, int actionId) {
        super(callbackHandler, actionId);
    }

    public PaymentCommand(Handler callbackHandler, int actionId, ActionData inputData) {
        super(callbackHandler, actionId, inputData);
    }

    public PaymentCommand(Handler callbackHandler, int actionId, BaseRequestDataGson params) {
        super(callbackHandler, actionId, params);
    }

    /**
     * Posts the purchase synchronously to "product/purchase/mobile" and returns the parsed reply;
     * callers treat a null reply as failure and read errorCode themselves.
     */
    protected BaseResponseModel requestPurchase(Purchase purchase, SkuDetails skuDetails) {
        sLogger.log(TAG, "Request purchase: " + purchase);
        PurchaseRequest.PurchaseAdapter adapter = new PurchaseRequest.PurchaseAdapter();
        adapter.mapFrom(purchase, skuDetails);
        PurchaseRequest requestData = new PurchaseRequest(getInstallationId(), purchase.getSku(), adapter);
        // The anonymous TypeToken subclasses keep the generic types, so the Gson-based method can
        // serialize the request and parse the reply as BaseResponseModel.
        TypeToken<PurchaseRequest> requestToken = new TypeToken<PurchaseRequest>() {};
        TypeToken<BaseResponseModel> responseToken = new TypeToken<BaseResponseModel>() {};
        GenericPostMethod method = Fabric.getInstance().buildPostMethod("product/purchase/mobile", requestData, requestToken, responseToken);
        executeMethod(method);
        return (BaseResponseModel) method.getResponseModel();
    }

    protected BaseResponseModel requestRestore(Purchase purchase, SkuDetails skuDetails) {
        sLogger.log(TAG, "Request restore: " + purchase);
        // Restore is only for subscriptions; an in-app purchase gets null without any request
        // being sent.
        if (!purchase.itIsSubscription()) {
            sLogger.log(TAG, "Can't restore inapp. It is for subscriptions only", true);
            return null;
        }
        PurchaseRequest.PurchaseAdapter adapter = new PurchaseRequest.PurchaseAdapter();
        adapter.mapFrom(purchase, skuDetails);
        PurchaseRequest requestData = new PurchaseRequest(getInstallationId(), purchase.getSku(), adapter);
        TypeToken<PurchaseRequest> requestToken = new TypeToken<PurchaseRequest>() {};
        TypeToken<BaseResponseModel> responseToken = new TypeToken<BaseResponseModel>() {};
        GenericPostMethod method = Fabric.getInstance().buildPostMethod("iap/googleplay/restore", requestData, requestToken, responseToken);
        executeMethod(method);
        return (BaseResponseModel) method.getResponseModel();
    }

    /**
     * Blocks the calling thread until billing setup reports back, so it must not run on a thread
     * that setup itself needs to deliver its callback.
     */
    protected BBSPlayHelper connectMarketLittleHelper() {
        // Clears any earlier helper together with mSetupCompleted and mlastSetupResult before the
        // new setup starts.
        disposePlayHelper();
        mPlayHelper = new BBSPlayHelper(BBSApplication.getInstance(), BBSApplication.getInstance().getLicensePublickKey());
        sLogger.log(TAG, "Start helper setup...");
        mPlayHelper.startSetup(new BBSPlayHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Publishes the flag and result under the lock before notifyAll, so the waiting
                // thread sees both once it wakes.
                synchronized (mMonitor) {
                    sLogger.log(TAG, "On setup finished");
                    mSetupCompleted = true;
                    mlastSetupResult = result;
                    sLogger.log(TAG, "Result: " + mlastSetupResult);
                    sLogger.log(TAG, "Notify thread");
                    mMonitor.notifyAll();
                }
            }
        });
        sLogger.log(TAG, "Helper setup: " + mSetupCompleted);
        // Block until the setup callback reports a result
        synchronized (mMonitor) {
            // The loop re-checks the flag, which covers wakeups without a result and a callback
            // that finished before this block was entered.
            while (!mSetupCompleted) {
                try {
                    sLogger.log(TAG, "Wait...");
                    mMonitor.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        sLogger.log(TAG, "Wake up. Continue");
        sLogger.log(TAG, "Helper setup: " + mSetupCompleted + ", success: " + mlastSetupResult.isSuccess());
        // On failed setup the helper is torn down here and null is returned, so callers only get a
        // helper whose setup succeeded.
        if (!mlastSetupResult.isSuccess()) {
            disposePlayHelper();
            return null;
        }
        return mPlayHelper;
    }

    /**
     * Safe to call repeatedly; with no helper it only logs.
     */
    protected void disposePlayHelper() {
        sLogger.log(TAG, "Dispose play helper");
        if (mPlayHelper == null) {
            return;
        }
        // An IllegalArgumentException from dispose is logged, and the finally block still clears
        // the helper and setup state so the next connect starts fresh.
        try {
            mPlayHelper.dispose();
        } catch (IllegalArgumentException e) {
            sLogger.log(TAG, e);
        } finally {
            mPlayHelper = null;
            mSetupCompleted = false;
            mlastSetupResult = null;
        }
    }

}
