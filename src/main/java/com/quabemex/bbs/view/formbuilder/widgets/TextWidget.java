/*
 * Edits a form field as free text. Each edit is written into the field, reported to mListener and
 * re-checked by the validator to update validity. Three background views are swapped so that only
 * one shows at a time: normal, focused or error. mFocused remembers focus, so that clearing the
 * error returns to the right background. The validator's type also picks the keyboard input type;
 * this is applied both in populate and in setValidator, whichever runs with both the view and the
 * validator present.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.formbuilder.widgets.validation.EmailValidator;
import com.quabemex.bbs.view.formbuilder.widgets.validation.MessageValidator;
import com.quabemex.bbs.view.formbuilder.widgets.validation.PasswordValidator;
import com.quabemex.bbs.view.formbuilder.widgets.validation.WidgetValidator;

public class TextWidget extends FormBuilderWidget {

    private static final String TAG = TextWidget.class.getSimpleName();

    protected EditText mEditText;

    protected View mEditTextFocusedBackground;
    protected View mEditTextBackground;
    protected View mEditTextErrorBackground;
    protected boolean mFocused = false;
    protected boolean mFocusRequested = false;

    /**
     * Only afterTextChanged acts, passing the complete current text on to onNewValueInput.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            onNewValueInput(s.toString());
        }
    };

    /**
     * On focus loss with an invalid value, the error background replaces the normal one just set.
     */
    protected View.OnFocusChangeListener mOnEditTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Changes on focus state
            showFocusedBackground(hasFocus);
            // Show the error background when leaving an invalid value
            if (!hasFocus && !mValueIsValid) {
                showErrorBackground(true);
            }
        }
    };

    @Override
    protected int getInflateResource() {
        return R.layout.fb_widget_text_layout;
    }

    public TextWidget(Context context) {
        super(context);
    }

    @Override
    protected void populate() {
        super.populate();

        this.mEditText = (EditText) mMainTextView;

        mEditTextFocusedBackground = findViewById(R.id.fb_widget_text_background_focused);
        mEditTextBackground = findViewById(R.id.fb_widget_text_background);
        mEditTextErrorBackground = findViewById(R.id.fb_widget_text_background_error);

        hideNameText();
        // Covers the case where the validator was set before the view existed, when
        // updateInputType returned early.
        updateInputType();
        // The text is set before the watcher is attached, so validation and notification for the
        // stored value happen through the explicit call below, once.
        mEditText.setText(mField.getValue());
        if (mField.getValue() != null) {
            onNewValueInput(mField.getValue());
        } else {
            // A field with no stored value counts as invalid without asking the validator.
            mValueIsValid = false;
        }

        this.mEditText.setOnFocusChangeListener(mOnEditTextFocusListener);
        this.mEditText.addTextChangedListener(mTextWatcher);

        // Starts in the unfocused state: normal background shown, focused and error backgrounds
        // hidden.
        showFocusedBackground(false);
        if (mField.getIsInErrorState()) {
            // Shows the error again if the field was already flagged as being in error.
            showErrorText();
        }
    }

    @Override
    public void showErrorText(String errorMessage) {
        super.showErrorText(errorMessage);

        // The background views are looked up in populate, so this guard skips the swap when the
        // error is shown before that.
        if (mEditTextErrorBackground != null) {
            showErrorBackground(true);
        }
    }

    @Override
    public void hideErrorText() {
        super.hideErrorText();

        if (mEditTextErrorBackground != null) {
            showErrorBackground(false);
        }
    }

    /**
     * The value is stored first, then mListener is told, then validity is updated, so the listener
     * still sees the previous validity.
     */
    protected void onNewValueInput(String value) {
        mField.setValue(value);

        if (mListener != null) {
            mListener.onValueChanged(this);
        }

        if (mValidator != null) {
            setIsValueValid(mValidator.valueIsValid(this));
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus goes to the inner EditText, ignoring direction and rect; on success the soft
        // keyboard is requested.
        if (mEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            return true;
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mEditText.setEnabled(enabled);

        // Removing the focus listener keeps focus changes while disabled from swapping
        // backgrounds.
        if (!enabled) {
            showFocusedBackground(false);
            this.mEditText.setOnFocusChangeListener(null);
        } else {
            this.mEditText.setOnFocusChangeListener(mOnEditTextFocusListener);
        }
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        mEditText.clearFocus();

        showFocusedBackground(false);
    }

    /**
     * Passing false also hides the error background, e.g. a focus change clears a shown error
     * background.
     */
    private void showFocusedBackground(boolean show) {
        mFocused = show;

        if (mFocused) {
            mEditTextFocusedBackground.setVisibility(VISIBLE);
            mEditTextBackground.setVisibility(GONE);
            mEditTextErrorBackground.setVisibility(GONE);
        } else {
            mEditTextFocusedBackground.setVisibility(GONE);
            mEditTextBackground.setVisibility(VISIBLE);
            mEditTextErrorBackground.setVisibility(GONE);
        }
    }

    private void showErrorBackground(boolean show) {
        if (show) {
            mEditTextErrorBackground.setVisibility(VISIBLE);
            mEditTextFocusedBackground.setVisibility(GONE);
            mEditTextBackground.setVisibility(GONE);
        } else {
            // Hiding the error falls back to the focused or normal background according to
            // mFocused.
            showFocusedBackground(mFocused);
        }
    }

    /**
     * Reads the EditText, not the field, so validators see exactly what is on screen.
     */
    public String getValue() {
        return this.mEditText.getText().toString();
    }

    @Override
    public void setValidator(WidgetValidator validator) {
        super.setValidator(validator);
        updateInputType();

        // Initializes the boolean value
        setIsValueValid(mValidator.valueIsValid(this));
    }

    /**
     * Email gives text with the email variation; message gives capitalised multi-line text;
     * password gives password text. Any other validator keeps the layout's input type.
     */
    protected void updateInputType() {
        if (mValidator == null || mMainTextView == null) {
            return;
        }

        if (mValidator instanceof EmailValidator) {
            this.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (mValidator instanceof MessageValidator) {
            this.mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
            );
        } else if (mValidator instanceof PasswordValidator) {
            this.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void showNameText(String text) {
        // The field name appears as the edit box hint rather than as a separate label.
        this.mMainTextView.setHint(text);
    }
}
