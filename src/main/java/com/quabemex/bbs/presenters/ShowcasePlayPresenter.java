/*
 * Drives a purchase screen for either VIP status or an announce reply. On attach it reads the
 * subject id, the product type and the pay periods from the launching intent. It then runs a
 * product consume-all action and, whether that succeeds or fails, requests the matching showcase
 * for the subject. Showcase items go to the ShowcaseActivity, whose listener sends a store item
 * into a PurchaseFlowStrategy and a text-message item into an SMS intent. Only one strategy is
 * held at a time: it is aborted before a new one starts, on cancel, on finish and when the
 * activity stops, while the chosen sku and details are kept so retry dialogs can restart the same
 * purchase.
 */
package com.quabemex.bbs.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.activity.ShowcaseActivity;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.actions.ActionDataListener;
import com.quabemex.bbs.controller.actions.ActionListener;
import com.quabemex.bbs.controller.actions.ActionsManager;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.payments.ShowcasesData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.controller.error.BlockersController;
import com.quabemex.bbs.controller.payments.PurchaseFlowStrategy;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;

public class ShowcasePlayPresenter extends ActivityPresenter<ShowcaseActivity> {

    private static final String TAG = ShowcasePlayPresenter.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    public enum ProductType {
        VipStatus, AnnounceReply
    }

    /**
     * Subject id sent with the showcase request and to each PurchaseFlowStrategy; it stays -1 when
     * the intent has no "subject.id" extra.
     */
    private int mGoodId = -1;
    /**
     * Both pay periods are read only to fill the about dialogs in onAboutRequest.
     */
    private int mCurrPayPeriod;
    private int mMaxPayPeriod;

    private ProductType mProductType;

    /**
     * Set by each startPurchaseFlow call and reused by the retry handlers, which restart the flow
     * with the same sku and details.
     */
    private String mCurrPurchaseSku;

    /**
     * Also supplies the price amount and currency id reported to analytics in onPurchaseSuccess.
     */
    private SkuDetails mCurrPurchaseDetails;

    private PurchaseFlowStrategy mPurchaseStrategy;

    /**
     * Both outcomes of the consume-all sync continue to loadShowcase, so a failed sync never stops
     * the showcase from loading.
     */
    private ActionListener mProductSyncListener = new ActionListener() {
        @Override
        public int onSuccess(ActionData data) {
            onProductSyncSuccess();
            return 1;
        }

        @Override
        public int processFail(ActionData data) {
            onProductSyncFail();
            return 1;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    /**
     * Bridges the activity's buy buttons: a store item starts the purchase flow and a text-message
     * item opens the SMS app.
     */
    private ShowcaseActivity.ShowCaseListener mShowcaseFormListener = new ShowcaseActivity.ShowCaseListener() {

        @Override
        public void onPlayBuyRequest(SkuDetails skuDetails) {
            sLogger.log(TAG, "On purchase request: " + skuDetails.getSku());
            startPurchaseFlow(skuDetails.getSku(), skuDetails);
        }

        @Override
        public void onTextMessageBuyRequest(ShowCaseResponse.TextMessageShowCaseItem data) {
            sLogger.log(TAG, "On purchase request: " + data.productId);
            openTextMessage(data);
        }
    };


    /**
     * Callbacks from the current PurchaseFlowStrategy, passed on to the error mapping or to the
     * success handling.
     */
    private PurchaseFlowStrategy.Listener mPurchaseListener = new PurchaseFlowStrategy.Listener() {
        @Override
        public void onFail(PurchaseFlowStrategy.ErrorCase ec) {
            onPurchaseError(ec);
        }

        @Override
        public void onSuccess() {
            sLogger.log(TAG, "On purchase succeed");
            onPurchaseSuccess();
        }
    };

    /**
     * On failure fixApiBlocker is tried first, and the load-error dialog is shown only when it
     * reports that it did not handle the failure.
     */
    private ActionDataListener<ShowcasesData> mGetShowcaseListener
            = new ActionDataListener<ShowcasesData>(ShowcasesData.class) {
        @Override
        public int onActionSuccess(ShowcasesData data) {
            onShowcaseLoaded(data);
            return 1;
        }

        @Override
        public int onActionFail(ActionData data) {
            if (!fixApiBlocker((BBSActivity)mView, data)) {
                onShowcaseLoadError();
            }
            return 1;
        }

        @Override
        protected BlockersController.Listener getBlockerListener() {
            return getDefaultBlockerListener();
        }
    };

    @Override
    public void onPresenterAttached() {
        mGoodId = Integer.valueOf(getView().getIntent().getIntExtra("subject.id", -1));
        // The extra must spell VipStatus or AnnounceReply exactly; Enum.valueOf throws for any
        // other string and for a missing extra.
        mProductType = ProductType.valueOf(getView().getIntent().getStringExtra("product.type"));
        mMaxPayPeriod = getView().getIntent().getIntExtra("product.max.pay.period", 33);
        // The current period falls back to the max period, so with neither extra present both are
        // 33.
        mCurrPayPeriod = getView().getIntent().getIntExtra("product.curr.pay.period", mMaxPayPeriod);
        initData();

        mView.setTitle(mProductType == ProductType.VipStatus ? mView.getString(R.string.ab_title_buy_vip_status) : mView.getString(R.string.ab_title_buy_instant_answer));
    }

    private void initData() {
        syncPlayProducts();
    }

    /**
     * The listener is registered before the action is fired, so the result of the consume-all
     * action reaches onProductSyncSuccess or onProductSyncFail.
     */
    private void syncPlayProducts() {
        sLogger.log(TAG, "Check payments");
        registerReceiver(mProductSyncListener, "com.quabemex.bbs.product.consume.all");
        ActionsManager.getsInstance().doAction("com.quabemex.bbs.product.consume.all");
    }

    private void onProductSyncFail() {
        sLogger.log(TAG, "Sync failed");
        loadShowcase();
    }

    private void onProductSyncSuccess() {
        sLogger.log(TAG, "Sync success");
        loadShowcase();
    }

    private void loadShowcase() {
        sLogger.log(TAG, "Load showcase ");
        sLogger.log(TAG, "Product id and type: " + mGoodId + ", " + mProductType);
        // Only AnnounceReply selects the reply showcase; VipStatus falls to the VIP showcase.
        String showcaseAction = mProductType == ProductType.AnnounceReply
                ? "com.quabemex.bbs.payments.reply.showcase" : "com.quabemex.bbs.payments.vip.showcase";

        registerReceiver(mGetShowcaseListener, showcaseAction);
        // The id is sent as a string, for example "-1" when the intent carried no subject id.
        ActionsManager.getsInstance().doAction(showcaseAction, new AnnounceIdData(String.valueOf(mGoodId)));

        sLogger.log(TAG, "Request action  = " + showcaseAction);
    }

    private void onShowcaseLoaded(ShowcasesData shwocase) {
        sLogger.log(TAG, "On show case loaded");

        sLogger.log(TAG, "PlayShowcase: " + shwocase.getPlayShowcase());
        sLogger.log(TAG, "TextMessageShowcase: " + shwocase.getTextMessageShowcase());

        // Each showcase map's values are copied into a list, or replaced by null when the map is
        // null or empty, so the activity receives null rather than an empty list.
        ArrayList playItems = (shwocase.getPlayShowcase() != null
                && shwocase.getPlayShowcase().values().size() > 0) ? new ArrayList<>(shwocase
                .getPlayShowcase().values()) : null;

        ArrayList<ShowCaseResponse.TextMessageShowCaseItem> textItems = (shwocase.getTextMessageShowcase() != null
                && shwocase.getTextMessageShowcase().values().size() > 0) ? new ArrayList<>(shwocase
                .getTextMessageShowcase().values()) : null;

        // Only the VIP showcase shows a disclaimer; a reply showcase passes null.
        String disclaimer = mProductType == ProductType.VipStatus
                ? mView.getString(R.string.showcase_vip_status_disclaimer) : null;

        ((ShowcaseActivity)mView).setShowCaseData(playItems, textItems, disclaimer);
        // The buy listener is attached only after the data and state 2 are set, so buy requests
        // can arrive only once items are on screen.
        mView.setState(2);
        mView.setListener(mShowcaseFormListener);

        if (mProductType.equals(ProductType.VipStatus))
            AnalyticsEventsListener.getInstance().onPurchaseVipShowcaseOpened();
        else
            AnalyticsEventsListener.getInstance().onPurchaseReplyShowcaseOpened();
    }

    /**
     * Called by the view with the chosen payment type; it only reports a VIP or reply pay click to
     * analytics.
     */
    public void onPurchasePayClick(AnalyticsEventsListener.PaymentType paymentType){
        if (mProductType.equals(ProductType.VipStatus))
            AnalyticsEventsListener.getInstance().onPurchaseVipPayClick(paymentType);
        else
            AnalyticsEventsListener.getInstance().onPurchaseReplyPayClick(paymentType);
    }

    /**
     * Builds an sms: URI from the item's recipient number and puts the prepared text in the
     * "sms_body" extra. When no app can handle it, the exception is logged and the screen stays as
     * it was.
     */
    private void openTextMessage(ShowCaseResponse.TextMessageShowCaseItem data) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + data.recipientPhonenUmber));
        smsIntent.putExtra("sms_body", data.textMessage);
        try {
            mView.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            sLogger.log(TAG, "Exception when try to send sms: ", true);
            sLogger.log(TAG, e.getMessage(), true);
        }

    }

    /**
     * The steps run in this order: save the product for retries, switch the view to state 3, abort
     * any previous strategy, then create and register a new one. Its listener is attached before
     * start() so any result that start produces reaches this presenter.
     */
    private void startPurchaseFlow(String sku, SkuDetails sd) {
        sLogger.log(TAG, "Start purchase flow: " + sku + "; " + sd.getTitle());
        savePurchaseFlowProduct(sku, sd);
        mView.setState(3);
        disposePurchaseStrategy();
        mPurchaseStrategy = new PurchaseFlowStrategy(mView, sku, sd, mGoodId);
        setActivityListener(mPurchaseStrategy);
        mPurchaseStrategy.setListener(mPurchaseListener);
        mPurchaseStrategy.start();
    }

    private void savePurchaseFlowProduct(String sku, SkuDetails sd) {
        mCurrPurchaseSku = sku;
        mCurrPurchaseDetails = sd;
    }

    private void clearPurchaseFlowProduct() {
        mCurrPurchaseSku = null;
        mCurrPurchaseDetails = null;
    }

    /**
     * The boolean passed to each dialog is true for VIP and false for reply. Only a cancel returns
     * to state 2 and drops the strategy; the other errors keep it, so onMambaPurchaseRepeat can
     * retry on the same instance. Error cases not listed here are only logged.
     */
    private void onPurchaseError(PurchaseFlowStrategy.ErrorCase ec) {
        sLogger.log(TAG, "On purchase failed: " + ec);
        switch (ec) {

            case DeveloperPayloadLoadError:
            case ConnectToMarketError:
                mView.openMarketConnectionErrorDialog(mProductType == ProductType.VipStatus? true: false);
                break;

            case PurchaseOnMarketError:
            case ItemAlreadyOwned:
            case ItemUnavailable:
                mView.openMarketPurchaseErrorDialog(mProductType == ProductType.VipStatus? true: false);
                break;

            case PurchaseOnMambaError:
                mView.openMambaPurchaseErrorDialog(mProductType == ProductType.VipStatus? true: false);
                break;

            case PurchaseCancelled:
                mView.setState(2);
                disposePurchaseStrategy();
                break;
        }
    }

    /**
     * Reports the saved details' price and currency to analytics, and for VIP also calls
     * announceWasViped with the subject id. The strategy is not disposed here; that happens when
     * onSuccessOkClick finishes the screen.
     */
    private void onPurchaseSuccess() {
        boolean isVip = mProductType.equals(ProductType.VipStatus);
        if (isVip){
            AnalyticsEventsListener.getInstance().onPurchaseVipSuccess(mCurrPurchaseDetails.getPriceAmount(),
                    mCurrPurchaseDetails.getCurrencyId());
            announceWasViped(String.valueOf(mGoodId));
        } else {
            AnalyticsEventsListener.getInstance().onPurchaseReplySuccess(mCurrPurchaseDetails.getPriceAmount(),
                    mCurrPurchaseDetails.getCurrencyId());

        }


        mView.openPurchaseSuccessDialog(isVip);
    }

    /**
     * Safe to call repeatedly: with no strategy it returns at once; otherwise it aborts the
     * strategy and removes the activity listener set in startPurchaseFlow.
     */
    private void disposePurchaseStrategy() {
        if (mPurchaseStrategy == null)
            return;

        mPurchaseStrategy.abort();
        mPurchaseStrategy = null;
        disposeActivityListener();
    }

    private void onShowcaseLoadError() {
        sLogger.log(TAG, "On show case load error", true);
        mView.openShowcaseLoadingError();
    }


    public void onBackRequest() {
        mView.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Aborts any running purchase flow before the activity closes.
     */
    protected void finish() {
        disposePurchaseStrategy();
        mView.finish();
    }

    /**
     * The VIP dialog takes only the max period; the reply dialog takes both max and current, for
     * example 33 and 33 when the intent gave neither.
     */
    public void onAboutRequest() {
        if (mProductType == ProductType.VipStatus) {
            mView.openVipStatusProfitDialog(mMaxPayPeriod);
        } else {
            mView.openInstantAnswerProfitDialog(mMaxPayPeriod, mCurrPayPeriod);
        }
    }

    /**
     * Closes with RESULT_OK, while onBackRequest uses RESULT_CANCELED, so the caller can tell a
     * completed purchase from a back press.
     */
    public void onSuccessOkClick() {
        mView.closeDialog();
        mView.setResult(Activity.RESULT_OK);
        finish();
    }

    public void onShowcaseLoadCancel() {
        sLogger.log(TAG, "Cancel after showcase loading error");
        mView.closeDialog();
        finish();
    }

    /**
     * Only the showcase request is repeated; the consume-all sync is not run again.
     */
    public void onShowcaseLoadRepeat() {
        sLogger.log(TAG, "Reload showcase after loading error");
        mView.closeDialog();
        loadShowcase();
    }

    /**
     * startPurchaseFlow aborts the failed strategy and builds a fresh one for the saved sku.
     */
    public void onMarketConnectionRepeat() {
        sLogger.log(TAG, "Restart purchase flow after market connection issue");
        mView.closeDialog();
        startPurchaseFlow(mCurrPurchaseSku, mCurrPurchaseDetails);
    }

    /**
     * The strategy is left in place here; it is aborted by the next startPurchaseFlow, by finish
     * or by onActivityStop.
     */
    public void onMarketConnectionCancel() {
        sLogger.log(TAG, "Cancel purchase after market connection issue");
        mView.closeDialog();
        mView.setState(2);
    }

    public void onMarketPurchaseRepeat() {
        sLogger.log(TAG, "Restart purchase flow after market purchase issue");
        mView.closeDialog();
        startPurchaseFlow(mCurrPurchaseSku, mCurrPurchaseDetails);
    }

    public void onMarketPurchaseCancel() {
        sLogger.log(TAG, "Cancel purchase flow after market purchase issue");
        mView.closeDialog();
        mView.setState(2);
    }

    public void onMambaPurchaseCancel() {
        sLogger.log(TAG, "Cancel purchase after mamba purchase provide issue");
        mView.closeDialog();
        mView.setState(2);
    }

    /**
     * Retries on the existing strategy when there is one, otherwise starts a full new flow with
     * the saved sku and details.
     */
    public void onMambaPurchaseRepeat() {
        sLogger.log(TAG, "Repeat purchase after mamba purchase provide issue");
        mView.closeDialog();
        if (mPurchaseStrategy != null)
            mPurchaseStrategy.retryToPurchaseOnMamba();
        else
            startPurchaseFlow(mCurrPurchaseSku, mCurrPurchaseDetails);
    }

    @Override
    public void onActivityStop() {
        // Stopping the activity always aborts an in-progress purchase flow, and it does so before
        // the base presenter handles the stop.
        disposePurchaseStrategy();
        super.onActivityStop();
    }

    @Override
    protected void onBlockerFixed() {
        super.onBlockerFixed();
    }

    @Override
    protected void onBlockerCancelled() {
        super.onBlockerCancelled();
    }
}
