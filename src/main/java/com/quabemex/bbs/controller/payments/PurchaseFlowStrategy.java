/*
 * Runs one purchase as a chain of asynchronous steps: it requests a developer payload through a
 * broadcast action, buys the product on the store through BBSPlayHelper, then reports the store
 * purchase through a second action before it tells the Listener the flow succeeded. next() reads
 * mCurrStep to choose what runs next. Each step sets mCurrStep before it starts its asynchronous
 * work, so the callback that later calls next() moves on to the following step. The activity is
 * held weakly and each step checks it is still there. The host activity must forward
 * onActivityResult here so the store helper can finish its flow.
 */
package com.quabemex.bbs.controller.payments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.billing.util.BBSPlayHelper;
import com.quabemex.bbs.billing.util.IabResult;
import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.BroadcastManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadRequestData;
import com.quabemex.bbs.controller.actions.data.payments.PurchaseDetailsData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.error.ActivityListener;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.lang.ref.WeakReference;

public class PurchaseFlowStrategy implements ActivityListener {

    /**
     * Reasons passed to Listener.onFail; the store response codes are mapped to these in
     * onPurchaseFailed.
     */
    public static enum ErrorCase {
        DeveloperPayloadLoadError,
        ConnectToMarketError,
        PurchaseCancelled,
        ItemAlreadyOwned,
        ItemUnavailable,
        PurchaseOnMarketError,
        PurchaseOnMambaError
    }

    /**
     * Receives the outcome of the flow; abort() clears it, so no callback arrives after an abort.
     */
    public static interface Listener {
        void onSuccess();
        void onFail(ErrorCase errorCase);
    }

    /**
     * The step most recently started; next() turns Init into the payload load, GetDeveloperPaylod
     * into the store purchase, PurchaseOnMarket into purchaseOnMamba and PurchaseOnMamba into
     * complete().
     */
    enum FlowStep {
        Init,
        GetDeveloperPaylod,
        PurchaseOnMarket,
        PurchaseOnMamba
    }

    /**
     * Passed to both store launch calls; onActivityResult compares against it so analytics fire
     * only for this flow's result.
     */
    private static final int REQUEST_CODE = 8736;

    private static final String TAG = PurchaseFlowStrategy.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Built fresh for each store step and disposed before rebuilding, on abort and on complete;
     * while null, onActivityResult ignores results.
     */
    private BBSPlayHelper mMarketLittleHelper;

    private Listener mListener;
    /**
     * A weak reference, so the strategy does not keep the activity alive; getActivity() returns
     * null once it is collected.
     */
    private WeakReference<Activity> mWeakActivity;

    // Params
    private SkuDetails mDetails;
    private String mSku;
    private int mSubjectId;

    /**
     * Receiver registered last, kept so abort() can unregister it.
     */
    private ActionListener mCurrListener;
    /**
     * Set from the store callback and wrapped into the request in purchaseOnMamba.
     */
    private Purchase mCurrPurchase;
    /**
     * Loaded in the first step and handed to the store launch call.
     */
    private String mDeveloperPayload;

    private FlowStep mCurrStep;
    /**
     * Set by abort() and cleared by start(); while true, next() returns without running a step.
     */
    private boolean mAborted = false;

    // Listeners
    private ActionDataListener< DeveloperPayloadData > mPayloadListener =
            new ActionDataListener< DeveloperPayloadData >( DeveloperPayloadData.class ) {
        // mCurrStep is already GetDeveloperPaylod here, so next() starts the store purchase.
        @Override
        public int onActionSuccess( DeveloperPayloadData data ) {
            mDeveloperPayload = data.getPayload();
            sLogger.log( TAG, "Payload loaded: " + mDeveloperPayload );
            next(  );
            return 1;
        }

        // onFailed runs before abort() because abort() sets mListener to null, which would silence
        // the failure callback.
        @Override
        public int onActionFail(ActionData data) {
            sLogger.log( TAG, "Payload load error" );
            onFailed( ErrorCase.DeveloperPayloadLoadError );
            abort();
            return 1;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return null;
        }
    };

    private BBSPlayHelper.OnIabSetupFinishedListener mSetupListener =
            new BBSPlayHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // Success continues to the launch of the store flow; failure only reports
            // ConnectToMarketError.
            sLogger.log( TAG, "Startup market finished: " + result.isSuccess() );
            if ( result.isSuccess() ) onMarketSetup();
            else onMarketSetupFailed();
        }
    };

    private BBSPlayHelper.OnIabPurchaseFinishedListener mPlayPurchaseListener =
            new BBSPlayHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            sLogger.log( TAG, "On purchase finished: " + result.isSuccess() );
            sLogger.log( TAG, "Result: " + result.getResponse() );
            // Only response 0 counts as success. next() then runs purchaseOnMamba, because
            // mCurrStep is PurchaseOnMarket.
            if ( result.getResponse() == 0 ) {
                sLogger.log( TAG, "On purchase succeed" );
                mCurrPurchase = info;
                next(  );
            } else
                onPurchaseFailed( result.getResponse() );
        }
    };

    private ActionListener mPurchaseListener = new ActionListener() {
        @Override
        public int onSuccess(ActionData actionData) {
            // mCurrStep is PurchaseOnMamba, so next() calls complete().
            sLogger.log( TAG, "Mamba purchase succeed" );
            next();
            return 1;
        }

        @Override
        public int processFail(ActionData actionData) {
            // The flow is not aborted here, so the caller may still call retryToPurchaseOnMamba,
            // which needs mCurrPurchase.
            onFailed( ErrorCase.PurchaseOnMambaError );
            return 1;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return null;
        }
    };

    /**
     * Only stores the parameters; nothing runs until start().
     */
    public PurchaseFlowStrategy( Activity activity , String sku, SkuDetails details, int subjectId ) {
        mWeakActivity = new WeakReference<Activity>( activity );
        mSku = sku;
        mDetails = details;
        mSubjectId = subjectId;
        mCurrStep = FlowStep.Init;
    }

    public void setListener( Listener listener ) {
        mListener = listener;
    }

    /**
     * Resetting the flag and the step lets a strategy that failed or was aborted run again from
     * the payload request.
     */
    public void start() {
        sLogger.log( TAG, "Start strategy" );
        mAborted = false;
        mCurrStep = FlowStep.Init;
        next();
    }

    private void onFailed( ErrorCase ec ) {
        sLogger.log( TAG, "On failed: " + ec );
        if ( mListener == null ) return;
        mListener.onFail( ec );
    }

    private void onSucceed() {
        if ( mListener == null ) return;
        mListener.onSuccess();
    }

    /**
     * Order: unregister the pending receiver, drop the listener, block next(), then release the
     * store helper.
     */
    public void abort() {
        if ( mCurrListener != null ) unregisterReceiver( mCurrListener );
        mListener = null;
        mAborted = true;
        disposeMarketHelper();
    }

    private void disposeMarketHelper() {
       if ( mMarketLittleHelper == null ) return;
       // An IllegalArgumentException from dispose is logged and swallowed; finally still clears
       // the field, so later calls skip disposal.
       try {
           mMarketLittleHelper.dispose();
       } catch ( IllegalArgumentException e ) {
           sLogger.log( TAG, e );
       } finally {
           mMarketLittleHelper = null;
       }
    }

    public void next() {
        if ( mAborted ) {
            sLogger.log( TAG, "Strategy aborted. Exit" );
            return;
        }
        switch ( mCurrStep ) {
            case Init:
                loadDeveloperPayload();
                break;
            case GetDeveloperPaylod:
                purchaseOnMarket();
                break;
            case PurchaseOnMarket:
                purchaseOnMamba();
                break;
            case PurchaseOnMamba:
                complete();
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no reference or its activity was collected.
     */
    private Activity getActivity() {
        if ( mWeakActivity == null || mWeakActivity.get() == null )
            return null;
        return mWeakActivity.get();
    }

    /**
     * Returns false without registering when the activity is gone.
     */
    private boolean registerReceiver( ActionListener listener, IntentFilter filter ) {
        if ( getActivity() == null ) return false;
        BroadcastManager.getInstance().registerReceiver( listener, filter );
        mCurrListener = listener;
        return true;
    }

    private boolean unregisterReceiver( ActionListener listener ) {
        // The receiver is unregistered even when the activity is gone.
        mCurrListener = null;
        BroadcastManager.getInstance().unregisterReceiver( listener );
        return true;
    }

    private void loadDeveloperPayload() {
        sLogger.log( TAG, "Load developer payload" );
        if ( getActivity() == null ) {
            sLogger.log( TAG, "Activity doesn't available. Abort" );
            onFailed( ErrorCase.DeveloperPayloadLoadError );
            abort();
            return;
        }
        // The step is set before the request goes out, so the reply's next() advances to the store
        // purchase.
        mCurrStep = FlowStep.GetDeveloperPaylod;
        registerReceiver( mPayloadListener, new IntentFilter(
                "com.quabemex.bbs.product.developer.payload"));
        sLogger.log( TAG, "Build request, product " + mSku + ", subject #" + mSubjectId);
        // The subject id is sent as a decimal string, e.g. 42 becomes "42".
        DeveloperPayloadRequestData data =
                new DeveloperPayloadRequestData( mSku, String.valueOf( mSubjectId ) );
        ActionsManager.getsInstance().doAction(
                "com.quabemex.bbs.product.developer.payload", data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        if ( mMarketLittleHelper == null ) return;
        // Analytics fire only for REQUEST_CODE with RESULT_OK, yet every result still goes on to
        // the helper so it can resolve its pending purchase.
        if ( requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK )
            AnalyticsEventsListener.getInstance().onPurchaseFinish(data, mDetails);
        sLogger.log( TAG, "On activity result. Throw to the helper" );
        mMarketLittleHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void purchaseOnMarket() {
        sLogger.log( TAG, "Purchase product on market" );
        mCurrStep = FlowStep.PurchaseOnMarket;
        // Any earlier helper is released first, so a restarted flow does not keep two store
        // sessions.
        disposeMarketHelper();
        if ( getActivity() == null ) {
            sLogger.log( TAG, "Activity doesn't available. Abort" );
            onFailed( ErrorCase.ConnectToMarketError );
            abort();
            return;
        }
        // The helper is built with the application's license public key.
        mMarketLittleHelper = new BBSPlayHelper(
                getActivity(), BBSApplication.getInstance().getLicensePublickKey() );
        sLogger.log( TAG, "Startup market client" );
        mMarketLittleHelper.startSetup( mSetupListener );

    }

    private void onMarketSetupFailed() {
        onFailed(ErrorCase.ConnectToMarketError);
    }

    private void onMarketSetup() {
        sLogger.log( TAG, "On market setup. Continue" );
        // The step stops here, without aborting, when the activity was collected during setup.
        if ( getActivity() == null ) {
            sLogger.log( TAG, "Activity doesn't available. Abort" );
            onFailed( ErrorCase.ConnectToMarketError );
            return;
        }
        sLogger.log( TAG, "Purchase with market helper" );
        // itIsInApp picks the in-app or the subscription flow; both pass the same request code,
        // callback and payload.
        if ( mDetails.itIsInApp() ) {
            sLogger.log( TAG, "Purchase as InApp" );
            mMarketLittleHelper.launchPurchaseFlow(getActivity(), mSku, REQUEST_CODE,
                    mPlayPurchaseListener, mDeveloperPayload);
        }
        else
        {
            sLogger.log( TAG, "Purchase as Subscription" );
            mMarketLittleHelper.launchSubscriptionPurchaseFlow(
                    getActivity(), mSku, REQUEST_CODE, mPlayPurchaseListener, mDeveloperPayload);
        }
    }

    private void onPurchaseFailed( int responseCode ) {
        sLogger.log( TAG, "On purchase failed, Response code: " + responseCode );
        // For example, -1005 and 1 become PurchaseCancelled, 7 becomes ItemAlreadyOwned, 3 becomes
        // ItemUnavailable, and any other code such as 6 becomes PurchaseOnMarketError.
        switch ( responseCode ) {
            case -1005:
            case 1:
                onFailed( ErrorCase.PurchaseCancelled );
                break;
            case 7:
                onFailed( ErrorCase.ItemAlreadyOwned );
                break;
            case 3:
                onFailed( ErrorCase.ItemUnavailable );
                break;
            default:
                onFailed( ErrorCase.PurchaseOnMarketError );
                break;
        }
    }

    private void purchaseOnMamba() {
        mCurrStep = FlowStep.PurchaseOnMamba;
        sLogger.log(TAG, "Purchase on Mamba API");
        // Combines the store purchase with the product details for the request.
        PurchaseDetailsData data = new PurchaseDetailsData( new PurchaseDetails(
                mCurrPurchase, mDetails) );
        registerReceiver( mPurchaseListener, new IntentFilter(
                "com.quabemex.bbs.product.purchase"));
        ActionsManager.getsInstance().doAction(
                "com.quabemex.bbs.product.purchase", data );
    }

    /**
     * Calls the step directly instead of through next(), so the mAborted check does not apply.
     */
    public void retryToPurchaseOnMamba() {
        sLogger.log( TAG, "Purchase on mamba retry request" );
        purchaseOnMamba();
    }

    /**
     * The store helper is released before the listener is told of success.
     */
    private void complete() {
        sLogger.log( TAG, "Complete" );
        disposeMarketHelper();
        if ( mListener != null )
            mListener.onSuccess();
    }

    /**
     * True only when the success flag is set and the data extra is present and is an instance of
     * dataClass; a missing flag reads as false.
     */
    protected boolean actionIsSuccess(Intent intent, Class< ? extends ActionData > dataClass) {
        boolean result = intent
                .getBooleanExtra("com.quabemex.bbs.extra.action.success", false);
        boolean hasData = intent.hasExtra("com.quabemex.bbs.extra.action.data");
        if (result && hasData) {
            ActionData data = intent.getParcelableExtra("com.quabemex.bbs.extra.action.data");
            return dataClass.isInstance(data);
        }
        return false;
    }

    /**
     * Checks only the success flag, which defaults to false.
     */
    protected boolean actionIsSuccess(Intent intent) {
        return intent.getBooleanExtra("com.quabemex.bbs.extra.action.success", false);
    }
}
