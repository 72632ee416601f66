/*
 * Shows one text-message product: it inflates a layout into this frame, fills the operator name,
 * price, recipient and message text from a product and its chosen operator, and shows an optional
 * disclaimer. showProducts displays the first product in the list, and confirming the panel then
 * passes that first product to the registered ShowcaseListener. When a product has more than one
 * operator, tapping the operator text opens an OperatorPickupDialog, and the chosen operator
 * redraws the showcase. The dialog is held weakly and is dismissed when the view leaves the
 * window. Both constructors call initView, so the view fields are looked up before any other
 * method runs.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse.TextMessageShowCaseItem;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse.TextMessageShowCaseItem.OperatorItem;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextMessageShowCase extends FrameLayout {

    protected static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    protected final static String TAG = TextMessageShowCase.class.getSimpleName();

    /**
     * Confirm panel from the layout; it is enabled and given mListener only after showProducts has
     * received a non-empty list.
     */
    protected ConfirmPanel mConfirm;

    public interface ShowcaseListener {
        public void onBuyRequest(TextMessageShowCaseItem product);
    }

    public TextMessageShowCase(Context context) {
        super(context);
        initView(context);
    }

    public TextMessageShowCase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout and returns this frame itself, so mRootView
     * is this view.
     */
    protected ViewGroup mRootView;

    protected void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (ViewGroup) layoutInflater.inflate(
                R.layout.showcase_textmessage_layout, this);
        mConfirm = (ConfirmPanel) mRootView
                .findViewById(R.id.activity_confirm_panel);
        mDisclaimerTextView = (TextView) mRootView.findViewById(R.id.showcase_disclaimer_textview);
        mDisclaimerGroup = mRootView.findViewById(R.id.showcase_disclaimer_group);
        mOperatorTextView = (TextView)mRootView.findViewById(R.id.text_showcase_operator);
        mPriceTextView = (TextView)mRootView.findViewById(R.id.text_showcase_price);
        mRecipientTextView = (TextView)mRootView.findViewById(R.id.text_showcase_recipient);
        mMessageTextView = (TextView)mRootView.findViewById(R.id.text_showcase_message_text);
        mOperatorGroup = (ViewGroup) mRootView.findViewById(R.id.text_showcase_operator_group);

        // Only the operator text opens the picker, and inflateProduct hides it when a product has
        // a single operator, so the picker can be reached only with two or more operators.
        mOperatorTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperatorPickupRequest();
            }
        });
    }

    /**
     * Products from the last showProducts call; only index 0 is displayed and bought.
     */
    protected List<TextMessageShowCaseItem> mProducts;
    protected ShowcaseListener mShowcaseListener;
    protected String mDisclaimer;
    protected View mDisclaimerGroup;
    protected TextView mDisclaimerTextView;
    private ViewGroup mOperatorGroup;
    private TextView mOperatorTextView;
    private TextView mPriceTextView;
    private TextView mRecipientTextView;
    private TextView mMessageTextView;
    /**
     * Redraws the current mProduct with the picked operator; the choice is not stored, so a later
     * inflateProduct goes back to the first operator.
     */
    private OperatorPickupDialog.Listener mOperatorPickListener = new OperatorPickupDialog.Listener() {
        @Override
        public void onSelect(OperatorItem operatorItem) {
            updateShowcase(mProduct, operatorItem);
        }
    };

    /**
     * products must be non-null; an empty list is logged and returns early, leaving no product
     * shown and the confirm panel's state and listener untouched.
     */
    public void showProducts(List<TextMessageShowCaseItem> products, String disclaimer) {
        mProducts = products;
        mDisclaimer = disclaimer;
        if (mProducts.size() < 1) {
            sLogger.log(TAG, "Empty collection", true);
            return;
        }
        inflateProduct(mProducts.get(0));
        updateDisclaimer(mDisclaimer);
        // The panel is enabled and wired only after a product is drawn, so a confirm click always
        // has mProducts.get(0) to send.
        mConfirm.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        mConfirm.setListener(mListener);
    }

    protected void updateDisclaimer(String disclaimer) {
        // Does nothing when the layout lacks either disclaimer view; otherwise a null or empty
        // disclaimer hides the group and any other text shows it.
        if (mDisclaimerGroup == null || mDisclaimerTextView == null) {
            return;
        }
        mDisclaimerGroup.setVisibility(TextUtils.isEmpty(disclaimer) ? View.GONE : View.VISIBLE);
        mDisclaimerTextView.setText(disclaimer);
    }

    /**
     * Set the listener to handle purchase events.
     *
     * @param listener the listener
     */
    public void setListener(ShowcaseListener listener) {
        // May be called before or after showProducts; confirm clicks made while no listener is set
        // are ignored.
        mShowcaseListener = listener;
    }


    /**
     * The view's context must be a FragmentActivity, or the cast throws; the dialog receives the
     * current product's operator list.
     */
    private void onOperatorPickupRequest() {
        FragmentActivity activity = (FragmentActivity) getContext();
        FragmentManager fm = activity.getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putParcelable(OperatorPickupDialog.ARGS_PARCELABLE_FIELD, new OperatorPickupDialog.OperatorsData(mProduct.vendors));
        OperatorPickupDialog df = OperatorPickupDialog.newInstance(args);
        df.show(fm, OperatorPickupDialog.class.getSimpleName());
        // The dialog is kept only through a weak reference, so this view does not keep it alive
        // but can still dismiss it later.
        df.setListener(mOperatorPickListener);
        mDialogWR = new WeakReference<BBSFragmentDialog>(df);
    }

    /**
     * Confirm sends the first listed product, the same one inflateProduct drew; cancel does
     * nothing.
     */
    protected ConfirmPanel.ConfirmPanelListener mListener = new ConfirmPanel.ConfirmPanelListener() {

        @Override
        public void onConfirmClick() {
            if (mShowcaseListener == null) {
                return;
            }
            mShowcaseListener.onBuyRequest(mProducts.get(0));
        }

        @Override
        public void onCancelClick() {

        }
    };
    private WeakReference<BBSFragmentDialog> mDialogWR;
    /**
     * Product currently drawn; set by inflateProduct and read by the operator picker and its
     * selection listener.
     */
    private ShowCaseResponse.TextMessageShowCaseItem mProduct;

    /**
     * vendors must hold at least one operator, and the first is shown by default; with exactly one
     * the operator row is hidden, and with more it is shown so the picker can be opened.
     */
    protected void inflateProduct(TextMessageShowCaseItem product) {
        mProduct = product;
        OperatorItem selectedOperator = mProduct.vendors.get(0);
        updateShowcase(mProduct, selectedOperator);
        if (mProduct.vendors.size() == 1) {
            mOperatorTextView.setVisibility(GONE);
            mOperatorGroup.setVisibility(GONE);
        } else {
            mOperatorTextView.setVisibility(VISIBLE);
            mOperatorGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the argument is used, not the mProduct field. The price
     * is the message price, a space, then the currency, e.g. "5 USD".
     */
    protected void updateShowcase(ShowCaseResponse.TextMessageShowCaseItem product, ShowCaseResponse.TextMessageShowCaseItem.OperatorItem operatorItem) {
        mOperatorTextView.setText(operatorItem.name);
        mPriceTextView.setText(operatorItem.messagePrice + " " + operatorItem.priceCurrency);
        mRecipientTextView.setText(product.recipientPhonenUmber);
        mMessageTextView.setText(product.textMessage);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses any open operator picker so it does not stay on screen after this view is
        // gone.
        closeDialog();
    }

    protected void closeDialog() {
        // Returns if no picker was opened or the dialog has already been collected; clearing the
        // reference afterwards makes a second call do nothing.
        if (mDialogWR == null || mDialogWR.get() == null) {
            return;
        }
        mDialogWR.get().dismiss();
        mDialogWR = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the operator text follows the enabled state; the null check covers calls made
        // before initView has found it.
        if (mOperatorTextView == null) {
            return;
        }
        mOperatorTextView.setEnabled(enabled);
    }
}
