/*
 * Abstract base for form-builder widgets. Each subclass names a layout, which the constructor
 * inflates into this FrameLayout. setField stores a Field and runs populate, which finds the name,
 * hint, error and main text views and shows or hides them from the field's name, description and
 * error state. The error and hint texts exclude each other: showing an error hides the hint, and
 * hiding it brings the hint back when a description exists. Validity is kept in mValueIsValid and
 * reported to the listener only when it changes.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.view.formbuilder.widgets.validation.WidgetValidator;

public abstract class FormBuilderWidget extends FrameLayout {

    private static final String TAG = "FormBuilderWidget";
    protected TextView mNameTextView;
    protected TextView mHintTextView;
    protected TextView mErrorTextView;
    protected TextView mMainTextView;

    protected Field mField;
    protected OnInputValueUpdatedListener mListener;
    protected WidgetValidator mValidator = null;

    /**
     * Tracked by this class's own attach and detach overrides and read back through
     * isAttachedToWindow.
     */
    private boolean mAttachedToWindow = false;

    /**
     * Starts true. Widgets made by the factories run populate inside createWidget, before any
     * listener can be set, so an early change to false there is not reported.
     */
    protected boolean mValueIsValid = true;

    /**
     * getInflateResource is called here, before subclass fields are initialised, so
     * implementations must return a constant. A value of 0 or less skips inflation.
     */
    public FormBuilderWidget(Context context) {
        super(context);
        if (getInflateResource() > 0) {
            inflateInside(getInflateResource());
        }
    }

    public FormBuilderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getInflateResource() > 0) {
            inflateInside(getInflateResource());
        }
    }

    /**
     * Must come before any call that reads mField, such as showErrorText() or showHintText(),
     * because those dereference it.
     */
    public void setField(Field field) {
        mField = field;
        populate();
    }

    public Field getField() {
        return mField;
    }

    public void setValidator(WidgetValidator validator) {
        mValidator = validator;
    }

    /**
     * Notifies only on a real change: true then false reports once, and a second false is ignored.
     */
    protected void setIsValueValid(boolean value) {
        if (mValueIsValid != value) {
            mValueIsValid = value;
            if (mListener != null) {
                mListener.onValueValidStateChanged(this, value);
            }
        }
    }

    public boolean getIsValueValid() {
        return mValueIsValid;
    }

    public void setOnValueChangedListener(OnInputValueUpdatedListener listener) {
        mListener = listener;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
    }

    public boolean isAttachedToWindow() {
        return mAttachedToWindow;
    }

    /**
     * Re-runs the whole populate chain, so subclass overrides repeat their work, such as setting
     * click listeners and re-parsing values.
     */
    public void onFieldUpdated() {
        populate();
    }

    /**
     * After calling this method you have access to IDs
     */
    protected void populate() {
        // Each lookup is conditional, so a layout without one of these ids leaves that reference
        // as it was, which is null on the first pass.
        if (null != findViewById(R.id.fb_widget_main_textview)) {
            mMainTextView = (TextView) findViewById(R.id.fb_widget_main_textview);
        }
        if (null != findViewById(R.id.fb_widget_name_textview)) {
            mNameTextView = (TextView) findViewById(R.id.fb_widget_name_textview);
        }
        if (null != findViewById(R.id.fb_widget_hint_textview)) {
            mHintTextView = (TextView) findViewById(R.id.fb_widget_hint_textview);
        }
        if (null != findViewById(R.id.fb_widget_error_textview)) {
            mErrorTextView = (TextView) findViewById(R.id.fb_widget_error_textview);
        }

        // A null or empty name hides the name label.
        if ((mField.getName() != null) && (mField.getName() != null)
                && (mField.getName().length() > 0)) {
            showNameText(mField.getName());
        } else {
            hideNameText();
        }

        if ((mField.getDescription() != null) && !mField.getDescription().isEmpty()) {
            showHintText();
        } else {
            hideHintText();
        }

        // The error text follows the field's state. showErrorText() checks that state again before
        // reading getErrorText.
        if (mField.getIsInErrorState()) {
            showErrorText();
        } else {
            hideErrorText();
        }
    }

    public void showErrorText(String text) {
        if (mErrorTextView != null) {
            mErrorTextView.setText(text);
            mErrorTextView.setVisibility(VISIBLE);
            // The text is measured first so the gradient spans its measured width, running from
            // the left colour to the right one. CLAMP holds the end colours beyond that width.
            mErrorTextView.measure(getMeasuredWidth(), getMeasuredHeight());
            float width = mErrorTextView.getMeasuredWidth();
            Shader errorTextShader = new LinearGradient(0, 0, width, 0, new int[] {
                    getResources().getColor(R.color.app_error_gradient_left_corner_color),
                    getResources().getColor(R.color.app_error_gradient_right_corner_color) },
                    new float[] { 0, 1 }, Shader.TileMode.CLAMP);
            mErrorTextView.getPaint().setShader(errorTextShader);
        }
        // The hint is hidden whether or not an error view exists.
        hideHintText();
    }

    public void showErrorText() {
        if (!mField.getIsInErrorState()) {
            return;
        }
        showErrorText(mField.getErrorText());
    }

    public void hideErrorText() {
        if (mErrorTextView != null) {
            mErrorTextView.setText(null);
            mErrorTextView.setVisibility(GONE);
        }
        // Restoring the hint returns early when the field has no description.
        showHintText();
    }

    public void showNameText(String name) {
        if (mNameTextView == null) {
            return;
        }
        if (mNameTextView.getVisibility() != VISIBLE) {
            mNameTextView.setVisibility(VISIBLE);
        }
        mNameTextView.setText(name);
    }

    public void hideNameText() {
        if (mNameTextView == null) {
            return;
        }
        mNameTextView.setVisibility(GONE);
    }

    public void showMainText(String text) {
        if (mMainTextView == null) {
            return;
        }
        if (mMainTextView.getVisibility() != VISIBLE) {
            mMainTextView.setVisibility(VISIBLE);
        }
        mMainTextView.setText(text);
    }

    public void hideMainText() {
        if (mMainTextView == null) {
            return;
        }
        mMainTextView.setVisibility(GONE);
    }

    public void showHintText(String text) {
        if (mHintTextView == null) {
            return;
        }
        if (mHintTextView.getVisibility() != VISIBLE) {
            mHintTextView.setVisibility(VISIBLE);
        }
        mHintTextView.setText(text);
    }

    public void showHintText() {
        if ((mField.getDescription() == null) || mField.getDescription().isEmpty()) {
            return;
        }

        showHintText(mField.getDescription());
    }

    public void hideHintText() {
        if (mHintTextView == null) {
            return;
        }
        mHintTextView.setVisibility(GONE);
    }

    /**
     * Inflating with this widget as root attaches the layout's views as children of this widget.
     */
    protected View inflateInside(int layoutResId) {
        return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResId, this);
    }

    /**
     * Layout id to inflate in the constructor. Returning 0 or less inflates nothing.
     */
    protected abstract int getInflateResource();

    /**
     * It help to bind UI and domain entity of field
     * 
     */
    public interface OnInputValueUpdatedListener {
        /**
         * Called from setIsValueValid each time validity actually changes.
         */
        public void onValueValidStateChanged(FormBuilderWidget widget, boolean valid);

        public void onValueChanged(FormBuilderWidget widget);
    }
}
