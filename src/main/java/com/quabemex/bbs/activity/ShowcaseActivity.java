/*
 * Runs the purchase showcase screen. The presenter pushes states through setState, which switches
 * between a full-screen loading view and the embedded showcase fragment, and it passes product
 * lists in through setShowCaseData. Buy taps in the fragment come back through an inner listener,
 * which reports the payment type to the presenter and forwards the item to an outside
 * ShowCaseListener. Payment result dialogs are built in createPaymentsDialog, which keeps a weak
 * reference so that closeDialog can dismiss the latest one.
 */
package com.quabemex.bbs.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quabemex.bbs.R;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.ShowcasePlayPresenter;
import com.quabemex.bbs.view.dialogs.AnnounceVipDialog;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.dialogs.PurchaseIssueDialog;
import com.quabemex.bbs.view.dialogs.ReplyBuyDialog;
import com.quabemex.bbs.view.showcase.ShowCaseFragment;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class ShowcaseActivity extends BBSActivity<ShowcasePlayPresenter> {

    private static final String TAG = ShowcaseActivity.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Extra param: subject id.
     */
    public static final String EXTRA_SUBJECT_ID = "subject.id";

    /**
     * Extra param: product type.
     */
    public static final String EXTRA_PRODUCT_TYPE = "product.type";
    /**
     * Extra param: max pay period.
     */
    public static final String EXTRA_MAX_PAY_PERIOD = "product.max.pay.period";
    /**
     * Extra param: current pay period.
     */
    public static final String EXTRA_CURR_PAY_PERIOD = "product.curr.pay.period";

    /**
     * Activity states for buy screen.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_INPUT = 2;
    public static final int STATE_BUY_FLOW = 3;
    public static final int STATE_LOAD_SHOWCASE_ERROR = 4;

    public static final int REQUEST_CODE = 1017;

    private View mMainLoadingView;
    private ShowCaseFragment mFragment;

    private Collection<SkuDetails> mPlayShowcase;
    private Collection<ShowCaseResponse.TextMessageShowCaseItem> mTextMessageShowcase;
    private ShowCaseListener mListener;

    /**
     * Weak reference to the last dialog from createPaymentsDialog, so the activity does not keep a
     * destroyed dialog alive; closeDialog clears it.
     */
    private WeakReference<BBSFragmentDialog> mDialogWR;

    /**
     * -1 means no state has been set yet; setState stores every state except the load error.
     */
    private int mCurrState = -1;

    @Override
    protected ShowcasePlayPresenter createPresenter() {
        return new ShowcasePlayPresenter();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_showcase_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMainLoadingView = findViewById(R.id.activity_main_loading_view);

        // The fragment is declared in the layout, so it exists right after setContentView;
        // setState and setShowCaseData use mFragment and need initView to have run first.
        mFragment = (ShowCaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment);

        mPlayShowcase = null;
        mTextMessageShowcase = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showcase, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow and the about item both go to the presenter; any other item falls
                // through to the default handling.
                getPresenter().onBackRequest();
                return true;
            case R.id.menu_action_about:
                getPresenter().onAboutRequest();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps a state constant to a view change. STATE_LOAD_SHOWCASE_ERROR only shows a toast and is
     * not stored, so after setState(2) then setState(4), mCurrState is still 2. An unknown value
     * such as 7 changes no view but is still stored.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_INIT:
                showLoading();
                break;
            case STATE_INPUT:
                displayShowcase();
                break;
            case STATE_BUY_FLOW:
                displayBuyFlow();
                break;
            case STATE_LOAD_SHOWCASE_ERROR:
                showErrorDialog();
                break;
            default:
                break;
        }

        if (state != STATE_LOAD_SHOWCASE_ERROR) {
            mCurrState = state;
        }
    }

    /**
     * Loading covers the whole screen by hiding the fragment completely.
     */
    private void showLoading() {
        mMainLoadingView.setVisibility(View.VISIBLE);
        mFragment.setVisibility(View.GONE);
    }

    /**
     * Hides the full-screen loader and also clears the fragment's own loading indicator, so the
     * showcase can be used again after a buy flow.
     */
    private void displayShowcase() {
        mMainLoadingView.setVisibility(View.GONE);
        mFragment.setVisibility(View.VISIBLE);
        mFragment.hideLoading();
    }

    /**
     * During a purchase the fragment stays visible and shows its own loading indicator over the
     * showcase.
     */
    private void displayBuyFlow() {
        mFragment.displayLoading();
    }

    private void showErrorDialog() {
        Toast.makeText(this, "Error load showcase", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the lists and the disclaimer to the fragment together with mFragmentListener, so taps
     * on any item are reported back here.
     */
    public void setShowCaseData(List<SkuDetails> playShowcse, List<ShowCaseResponse.TextMessageShowCaseItem> textMessageShowcase, String disclaimer) {
        sLogger.log(TAG, "Set showcase data: " + playShowcse + ", " + textMessageShowcase);
        mFragment.populateShowcase(playShowcse, textMessageShowcase, disclaimer, mFragmentListener);
    }

    /**
     * Two overloads tell store products apart from text-message items. Each one logs the item,
     * records the click with the matching payment type, then forwards the item to mListener if one
     * is set. With no listener, the click is only logged and reported to the presenter.
     */
    private ShowCaseFragment.Listener mFragmentListener = new ShowCaseFragment.Listener() {
        @Override
        public void onBuyRequest(SkuDetails playProductDetails) {
            sLogger.log(TAG, "On buy request: " + playProductDetails.toString());
            getPresenter().onPurchasePayClick(AnalyticsEventsListener.PaymentType.GOOGLE);

            if (mListener != null) {
                mListener.onPlayBuyRequest(playProductDetails);
            }
        }

        @Override
        public void onBuyRequest(ShowCaseResponse.TextMessageShowCaseItem textMessageShowCaseItem) {
            sLogger.log(TAG, "On buy request: " + textMessageShowCaseItem.toString());
            getPresenter().onPurchasePayClick(AnalyticsEventsListener.PaymentType.SMS);

            if (mListener != null) {
                mListener.onTextMessageBuyRequest(textMessageShowCaseItem);
            }
        }
    };

    /**
     * Only one listener is held: a later call replaces the earlier one, and null stops forwarding.
     */
    public void setListener(ShowCaseListener listener) {
        mListener = listener;
    }

    /**
     * Only the auto-close flag goes into the dialog arguments. This dialog is not stored in
     * mDialogWR, so closeDialog does not dismiss it.
     */
    public void openVipStatusProfitDialog(int daysPeriod) {
        Bundle commonArgs = new Bundle();
        commonArgs.putBoolean("bbs.api.dialog.args.auto.close", true);
        AnnounceVipDialog dialog = AnnounceVipDialog.newInstance(commonArgs);

        dialog.show(getSupportFragmentManager(), AnnounceVipDialog.class.getSimpleName());
    }

    /**
     * Passes both periods and the auto-close flag. Like the VIP dialog, it is not stored in
     * mDialogWR and closeDialog does not reach it.
     */
    public void openInstantAnswerProfitDialog(int maxPeriod, int currPeriod) {
        Bundle commonArgs = new Bundle();
        commonArgs.putInt("com.bbs.dialog.args.max.period", maxPeriod);
        commonArgs.putInt("com.bbs.dialog.args.curr.period", currPeriod);
        commonArgs.putBoolean("bbs.api.dialog.args.auto.close", true);

        ReplyBuyDialog dialog = ReplyBuyDialog.newInstance(commonArgs);

        dialog.show(getSupportFragmentManager(), "ReplyBuyDialog");
    }

    /**
     * Dismisses the last dialog from createPaymentsDialog if it is still reachable, then forgets
     * it. A second call, or a call before any such dialog exists, returns at once.
     */
    public void closeDialog() {
        if (mDialogWR == null) {
            return;
        }

        if (mDialogWR.get() != null) {
            mDialogWR.get().dismiss();
        }

        mDialogWR = null;
    }

    /**
     * OK and cancel both lead to the same presenter callback, so either button continues the flow
     * in the same way.
     */
    public void openPurchaseSuccessDialog(boolean isVipStatus) {
        sLogger.log(TAG, "Open purchase success dialog. Vip status case: " + isVipStatus);
        PurchaseIssueDialog dialog = createPaymentsDialog(false,
                "bbs.payments.dialog.args.state.success", isVipStatus);

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onSuccessOkClick();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onSuccessOkClick();
            }
        });
    }

    /**
     * OK asks the presenter to retry the store connection; cancel abandons it.
     */
    public void openMarketConnectionErrorDialog(boolean isVipStatus) {
        sLogger.log(TAG, "Open market connection issue dialog. Vip status case: " + isVipStatus);
        PurchaseIssueDialog dialog = createPaymentsDialog(false,
                "bbs.payments.dialog.args.state.connection.to.market.error", isVipStatus);

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onMarketConnectionRepeat();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onMarketConnectionCancel();
            }
        });
    }

    /**
     * OK asks the presenter to repeat the store purchase; cancel abandons it.
     */
    public void openMarketPurchaseErrorDialog(boolean isVipStatus) {
        sLogger.log(TAG, "Open market purchase issue dialog. Vip status case: " + isVipStatus);
        PurchaseIssueDialog dialog = createPaymentsDialog(false,
                "bbs.payments.dialog.args.state.market.purchase.error", isVipStatus);

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onMarketPurchaseRepeat();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onMarketPurchaseCancel();
            }
        });
    }

    /**
     * Follows the same pattern as the store purchase error, with its own state key and its own
     * repeat and cancel callbacks on the presenter.
     */
    public void openMambaPurchaseErrorDialog(boolean isVipStatus) {
        sLogger.log(TAG, "Open mamba purchase issue dialog. Vip status case: " + isVipStatus);
        PurchaseIssueDialog dialog = createPaymentsDialog(false,
                "bbs.payments.dialog.args.state.mamba.purchase.error", isVipStatus);

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onMambaPurchaseRepeat();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onMambaPurchaseCancel();
            }
        });
    }

    /**
     * Always uses the instant-answer pay type, because isVipStatus is passed as false.
     */
    public void openShowcaseLoadingError() {
        sLogger.log(TAG, "Open showcase loading issue dialog.");
        PurchaseIssueDialog dialog = createPaymentsDialog(false,
                "bbs.payments.dialog.args.state.showcase.loading.errir", false);

        dialog.setListener(new BBSFragmentDialog.DialogListener() {
            @Override
            public void onOk(BBSFragmentDialog dialog) {
                getPresenter().onShowcaseLoadRepeat();
            }

            @Override
            public void onCancel(BBSFragmentDialog dialog) {
                getPresenter().onShowcaseLoadCancel();
            }
        });
    }

    /**
     * Builds the arguments as three booleans: the auto-close flag, exactly one pay-type flag, and
     * the state key set to true. For example, isVipStatus true with the success key gives
     * auto.close=false, pay.type.vip=true and state.success=true. The dialog is shown at once and
     * then tracked; this replaces any earlier reference without dismissing that earlier dialog.
     */
    protected PurchaseIssueDialog createPaymentsDialog(boolean autoClose, String stateKey, boolean isVipStatus) {
        Bundle commonArgs = new Bundle();
        commonArgs.putBoolean("bbs.api.dialog.args.auto.close", autoClose);

        commonArgs.putBoolean(isVipStatus ? "bbs.payments.dialog.args.pay.type.vip"
                : "bbs.payments.dialog.args.pay.type.instant.answer", true);
        commonArgs.putBoolean(stateKey, true);

        PurchaseIssueDialog dialog = PurchaseIssueDialog.createInstance(commonArgs);
        dialog.show(getSupportFragmentManager(), PurchaseIssueDialog.class.getSimpleName());

        mDialogWR = new WeakReference<BBSFragmentDialog>(dialog);

        return dialog;
    }

    /**
     * Receives the item chosen in the showcase, split by kind: a store SKU or a text-message item.
     */
    public interface ShowCaseListener {
        void onPlayBuyRequest(SkuDetails details);

        void onTextMessageBuyRequest(ShowCaseResponse.TextMessageShowCaseItem item);
    }
}
