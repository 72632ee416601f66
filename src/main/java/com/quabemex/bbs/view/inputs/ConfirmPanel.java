/*
 * A two-button confirmation bar with a loading mode. The label and icon of each button are kept in
 * a ButtonModel, either set from XML attributes or set in code, and fillButtons copies them into
 * the views. The current state is kept in mCurrState. redrawState shows the button groups that
 * have a model and enables or disables them, or it swaps both groups for a loading view. Changing
 * a model does not change group visibility on its own, so redrawState must run afterwards for a
 * shown or hidden button to take effect.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.utils.ViewBackwardExecutor;

/**
 *
 * The classic quabemex confirmation panel.
 */
public class ConfirmPanel extends FrameLayout {
    private static final String TAG = "ConfirmPanel";

    // root view
    private ViewGroup mRootView;

    // confirm button
    private ViewGroup mConfirmButtonGroup;
    private ImageView mConfirmButtonImageView;
    private TextView mConfirmButtonTextView;
    /**
     * A null model means redrawState hides the whole confirm group in the input states.
     */
    private ButtonModel mConfirmButtonModel;

    // cancel button
    private ViewGroup mCancelButtonGroup;
    private ImageView mCancelButtonImageView;
    private TextView mCancelButtonTextView;
    private ButtonModel mCancelButtonModel;

    /**
     * Shown only in STATE_LOADING, in place of both button groups.
     */
    private View mLoadingView;

    // callbacks
    private ConfirmPanelListener mListener;

    // == state
    private int mCurrState = STATE_INPUT_DISABLED;
    /**
     * setState accepts any int. A value outside these three is stored, but redrawState matches no
     * case and leaves every view as it was.
     */
    public static final int STATE_INPUT_DISABLED = 1;
    public static final int STATE_INPUT_ENABLED = 2;
    public static final int STATE_LOADING = 3;

    public ConfirmPanel (Context context) {
        super (context);

        initView (context, null);
    }

    public ConfirmPanel (Context context, AttributeSet attributeSet) {
        super (context, attributeSet);

        initView (context, attributeSet);
    }

    /**
     * Inflating with attachToRoot true returns this panel itself, so mRootView is the panel and
     * all views below are found in it.
     */
    private void initView (Context context, AttributeSet attributeSet) {
        mRootView = (ViewGroup) LayoutInflater.from (context).inflate (R.layout.app_confirm_panel_layout, this, true);

        // init confirm
        mConfirmButtonGroup = (ViewGroup) mRootView.findViewById (R.id.confirm_ok_btn_group);
        mConfirmButtonImageView = (ImageView) mRootView.findViewById (R.id.confirm_ok_btn_imageview);
        mConfirmButtonTextView = (TextView) mRootView.findViewById (R.id.confirm_ok_btn_textview);

        // init cancel
        mCancelButtonGroup = (ViewGroup) mRootView.findViewById (R.id.confirm_cancel_btn_group);
        mCancelButtonImageView = (ImageView) mRootView.findViewById (R.id.confirm_cancel_btn_imageview);
        mCancelButtonTextView = (TextView) mRootView.findViewById (R.id.confirm_cancel_btn_textview);

        // init loading state view
        mLoadingView = mRootView.findViewById (R.id.confirm_loading_view);

        // set click listeners
        mConfirmButtonGroup.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                onConfirmClick ();
            }
        });
        mCancelButtonGroup.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View v) {
                onCancelClick ();
            }
        });

        // Without attributes in a layout preview, fixed labels are shown. Outside a preview, both
        // models stay null and both buttons start hidden.
        if (attributeSet != null) {
            readAttributes (context, attributeSet);
        } else if (isInEditMode ()) {
            // edit mode
            displayConfirmButton ("Ok");
            displayCancelButton ("Cancel");
        }

        // call after all values setup
        redrawState ();
    }

    private void readAttributes (Context context, AttributeSet attributeSet) {
        // If the text is not set, getString returns null and the matching display call returns
        // early, so that button stays hidden. A missing icon yields -1, which withIcon treats as
        // no icon.
        final TypedArray a = context.getTheme ().obtainStyledAttributes (attributeSet, R.styleable.ConfirmPanel, 0, 0);

        try {
            final String confirmText = a.getString (R.styleable.ConfirmPanel_cpConfirmText);
            final int confirmIcon = a.getResourceId (R.styleable.ConfirmPanel_cpConfirmIcon, -1);
            final String cancelText = a.getString (R.styleable.ConfirmPanel_cpCancelText);
            final int cancelIcon = a.getResourceId (R.styleable.ConfirmPanel_cpCancelIcon, -1);

            displayConfirmButton (confirmText, confirmIcon);
            displayCancelButton (cancelText, cancelIcon);
        } finally {
            a.recycle ();
        }
    }

    public void displayConfirmButton (String label) {
        // Icon id 0 fails withIcon, so only the label is shown.
        displayConfirmButton (label, 0);
    }

    public void displayConfirmButton (String label, int iconResource) {
        // A null label is ignored and keeps any earlier model, so it cannot be used to hide a
        // button.
        if (label == null) {
            return;
        }

        mConfirmButtonModel = new ButtonModel (label, iconResource);

        fillButtons ();
    }

    public void displayCancelButton (String label) {
        displayCancelButton (label, 0);
    }

    public void displayCancelButton (String label, int iconResource) {
        if (label == null) {
            return;
        }

        mCancelButtonModel = new ButtonModel (label, iconResource);

        fillButtons ();
    }

    /**
     * A null model is skipped, so that button's views keep their last text and image. Group
     * visibility is left to redrawState.
     */
    private void fillButtons () {
        if (mConfirmButtonModel != null) {
            // display button items
            mConfirmButtonTextView.setVisibility (View.VISIBLE);
            mConfirmButtonImageView.setVisibility (mConfirmButtonModel.withIcon () ? View.VISIBLE : View.GONE);

            // fill data
            mConfirmButtonTextView.setText (mConfirmButtonModel.getLabel ());
            if (mConfirmButtonModel.withIcon ()) {
                mConfirmButtonImageView.setImageResource (mConfirmButtonModel.getIconResource ());
            }
        }

        if (mCancelButtonModel != null) {
            // display button items
            mCancelButtonTextView.setVisibility (View.VISIBLE);
            mCancelButtonImageView.setVisibility (mCancelButtonModel.withIcon () ? View.VISIBLE : View.GONE);

            // fill data
            mCancelButtonTextView.setText (mCancelButtonModel.getLabel ());
            if (mCancelButtonModel.withIcon ()) {
                mCancelButtonImageView.setImageResource (mCancelButtonModel.getIconResource ());
            }
        }
    }

    /**
     * Visible only after redrawState runs in an input state. setState with the current state does
     * not trigger it.
     */
    public void hideConfirmButton () {
        mConfirmButtonModel = null;

        fillButtons ();
    }

    public void hideCancelButton () {
        mCancelButtonModel = null;

        fillButtons ();
    }

    // == state handling
    public void setState (int state) {
        // Repeating the current state redraws nothing. After a model change, call redrawState
        // directly.
        if (state == mCurrState) {
            // update only on state change
            return;
        }

        mCurrState = state;

        // update screen
        redrawState ();
    }

    public void redrawState () {
        switch (mCurrState) {
            case STATE_INPUT_DISABLED:
            // Both input states show the same groups. They differ only in the enabled flag, and
            // that flag is set on the confirm group alone, while the cancel group's enabled state
            // is not touched.
            case STATE_INPUT_ENABLED: {
                // display main buttons
                mConfirmButtonGroup.setVisibility (mConfirmButtonModel == null ? View.GONE : View.VISIBLE);
                mCancelButtonGroup.setVisibility (mCancelButtonModel == null ? View.GONE : View.VISIBLE);
                // hide loading
                mLoadingView.setVisibility (View.GONE);

                // use iterative enable methods, because there can be clickable elements inside cell
                ViewBackwardExecutor.getsInstance ().setIterativEnabled (mConfirmButtonGroup, mCurrState == STATE_INPUT_ENABLED);
                break;
            }

            // The enabled state of the groups is left as it was, so leaving loading restores it
            // through the input case.
            case STATE_LOADING: {
                // display loading view
                mConfirmButtonGroup.setVisibility (View.GONE);
                mCancelButtonGroup.setVisibility (View.GONE);
                mLoadingView.setVisibility (View.VISIBLE);
                break;
            }
        }
    }

    // == clicks handling
    private void onConfirmClick () {
        // With no listener set, clicks are silently dropped.
        if (mListener != null) {
            mListener.onConfirmClick ();
        }
    }

    private void onCancelClick () {
        if (mListener != null) {
            mListener.onCancelClick ();
        }
    }

    // ==== public methods ====
    public void setListener (ConfirmPanelListener listener) {
        this.mListener = listener;
    }

    // == class domain
    private class ButtonModel {
        /**
         * Label and icon id for one button. A new instance replaces the old one on each display
         * call.
         */
        private String mlabel;
        private int mIconResource;

        private ButtonModel (String label, int iconResource) {
            this.mlabel = label;
            this.mIconResource = iconResource;
        }

        public String getLabel () {
            return mlabel;
        }

        public boolean withIcon () {
            // Resource ids of 0 or below mean no icon.
            return mIconResource > 0;
        }

        public int getIconResource () {
            return mIconResource;
        }
    }

    /**
     * The callbacks for the confirm action.
     */
    public interface ConfirmPanelListener {
        /**
         * Called from the click listeners set in initView, on whichever thread delivers the click
         * events.
         */
        void onConfirmClick ();
        void onCancelClick ();
    }

}
