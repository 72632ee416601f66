/*
 * A compound input view for typing and sending a message: it inflates its own layout, forwards
 * text edits and send-button taps to a single SendListener, and reports reply-field focus to
 * analytics. Its look depends on two pieces of state, the current state constant and the payment
 * flag. Each setter that changes either one calls redraw, so the button icon, tint and enabled
 * flag follow them. In the loading state the input group is swapped for a loading view. In the two
 * input states the icon gets the active color only when input is enabled.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class SendMessagePanel extends FrameLayout {

    /**
     * Values accepted by setState; redraw handles only these three, so any other value is stored
     * in mCurrState but changes no view.
     */
    public static final int STATE_INPUT_DISABLED = 1;
    public static final int STATE_INPUT_ENABLED = 2;
    public static final int STATE_LOADING = 3;

    private static final String TAG = "SendMessagePanel";
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private ImageButton mButton;
    private EditText mEditText;

    private int mActiveColor;
    private int mDisabledColor;
    private SendListener mListener;
    private Drawable mPaySendIcon;
    private Drawable mSendIcon;
    private View mLoadingView;
    private View mInputGroup;
    /**
     * Starts disabled, so the first redraw at the end of initView shows a dimmed button that
     * ignores clicks.
     */
    private int mCurrState = STATE_INPUT_DISABLED;
    /**
     * Selects the coin icon instead of the plain send icon in getDrawable.
     */
    private boolean mIsRequiresPayment = false;

    public SendMessagePanel(Context context) {
        super(context);
        initView(context, null);
    }

    public SendMessagePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attaching to this with true puts the inflated views inside the panel itself, so the
        // lookups below search the panel's own children.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.app_send_message_panel_layout, this, true);

        mLoadingView = rootView.findViewById(R.id.confirm_loading_view);
        mButton = (ImageButton) rootView.findViewById(R.id.send_message_button);
        mEditText = (EditText) rootView.findViewById(R.id.send_message_edit_text);
        mInputGroup = rootView.findViewById(R.id.input_controls_group);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT // Ensure text input ability
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
        );
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });

        // afterTextChanged fires on every edit, including programmatic text changes, so the
        // listener receives each intermediate text.
        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                onMessageChanged();
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View editText, boolean hasFocus) {
                if(hasFocus){
                    AnalyticsEventsListener.getInstance().onReplyFieldFocus();
                }
            }
        });

        mActiveColor = ContextCompat.getColor(getContext(), R.color.app_normal_color);
        mDisabledColor = ContextCompat.getColor(getContext(), R.color.app_text_color_dark);
        mSendIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_send);
        mPaySendIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_send_coin);
        // Must come after the view lookups and the color and icon loading above, because redraw
        // and getDrawable use all of them.
        redraw();
    }

    public void setPaySendIcon(boolean paySendIcon) {
        mIsRequiresPayment = paySendIcon;
        redraw();
    }

    public void setState(int state) {
        // Skipping an unchanged state avoids a redundant redraw; setPaySendIcon has no such check
        // and always redraws.
        if (state == mCurrState) {
            return;
        }
        mCurrState = state;
        redraw();
    }
    
    /**
     * Picks one of the two icons loaded once in initView and retints it for the given enabled
     * flag, so the same icon object is recolored on each call.
     */
    private Drawable getDrawable(boolean isEnabled) {
        Drawable drawable;
        if (mIsRequiresPayment) {
            drawable = mPaySendIcon;
        } else {
            drawable = mSendIcon;
        }
        
        // Before Lollipop, a color filter in SRC_IN mode paints the icon's opaque pixels in the
        // chosen color, giving the same result as tinting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mutate() keeps the tint off other drawables created from the same resource.
            DrawableCompat.setTint(drawable.mutate(), isEnabled ? mActiveColor : mDisabledColor);
        } else {
            drawable
                    .mutate()
                    .setColorFilter(isEnabled ? mActiveColor : mDisabledColor, PorterDuff.Mode.SRC_IN);
        }

       return drawable;
    }

    public void redraw() {
        // Only STATE_INPUT_ENABLED counts as enabled; STATE_INPUT_DISABLED shows the same layout
        // with the disabled color and a button that ignores clicks.
        boolean isEnabled = mCurrState == STATE_INPUT_ENABLED;
        switch (mCurrState) {
            case STATE_INPUT_ENABLED:
            case STATE_INPUT_DISABLED:
                mLoadingView.setVisibility(View.GONE);
                mInputGroup.setVisibility(View.VISIBLE);
                mButton.setImageDrawable(getDrawable(isEnabled));
                mButton.setEnabled(mCurrState == STATE_INPUT_ENABLED);
                break;
            // Loading leaves the button icon and enabled flag untouched, so they keep whatever the
            // last input state set.
            case STATE_LOADING:
                mInputGroup.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Public, so callers can push the current text to the listener on demand; with no listener
     * set, the text is only logged.
     */
    public void onMessageChanged() {
        String message = mEditText.getText().toString();
        sLogger.log(TAG, "Message changed, message: " + message);
        if (mListener != null) {
            mListener.onMessageChanged(message);
        }
    }

    private void onSendClick() {
        String message = mEditText.getText().toString();
        sLogger.log(TAG, "send click, message: " + message);
        if (mListener != null) {
            mListener.onSend(message);
        }
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null stops forwarding.
     */
    public void setListener(SendListener listener){
        mListener = listener;
    }

    /**
     * Both callbacks receive the raw text; onSend can get an empty string, because the button's
     * enabled flag follows the state, not the text.
     */
    public interface SendListener{
        void onMessageChanged(String message);
        void onSend(String message);
    }
}
