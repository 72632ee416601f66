/*
 * Edits a range field. It shows the current from and to values as a label, opens a range dialog on
 * tap, and writes the picked pair back into the field. populate binds the field, the click
 * listener and the two backgrounds, then matches the background to the error state. The open
 * dialog is held through a weak reference and dismissed when the widget is detached from its
 * window.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.RangeField;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.RangeFragmentDialog;
import com.quabemex.bbs.view.utils.StringsUtil;

import java.lang.ref.WeakReference;

public class RangeSelectorWidget extends FormBuilderWidget {

    private static final String TAG = "RangeSelectorWidget";

    protected View mErrorBackground;
    protected View mNormalBackground;

    private RangeField mRangeField;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            openDialog();
        }
    };

    /**
     * Each picked pair goes straight to setRangeValue.
     */
    private RangeFragmentDialog.OnRangePickedListener mRangePickedListener = new RangeFragmentDialog.OnRangePickedListener() {

        @Override
        public void onRangeSelected(int fromValue, int toValue) {
            setRangeValue(fromValue, toValue);
        }
    };

    /**
     * Weak, so this widget does not keep a dialog alive after the fragment manager has released
     * it.
     */
    protected WeakReference<RangeFragmentDialog> mDialogWR;

    public RangeSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSelectorWidget(Context context) {
        super(context);
    }

    @Override
    protected int getInflateResource() {
        return R.layout.fb_widget_range_selector_layout;
    }

    public void displayRange(int min, int max) {
        // The label is built by StringsUtil from both bounds.
        mMainTextView.setText(StringsUtil.getInstance().getAgeRangeLabel(getContext(), min, max));
    }

    @Override
    protected void populate() {
        super.populate();
        mRangeField = (RangeField) mField;
        mMainTextView.setOnClickListener(clickListener);
        displayRange(mRangeField.getFromValue(), mRangeField.getToValue());
        mNormalBackground = findViewById(R.id.fb_widget_text_background);
        mErrorBackground = findViewById(R.id.fb_widget_text_background_error);
        // super.populate toggled the error text before the backgrounds were found, so this call is
        // what actually applies the error state to them.
        showErrorBackground(mField.getIsInErrorState());
    }

    @Override
    public void showErrorText(String text) {
        super.showErrorText(text);
        showErrorBackground(true);
    }

    @Override
    public void hideErrorText() {
        super.hideErrorText();
        showErrorBackground(false);
    }

    private void showErrorBackground(boolean show) {
        if (mErrorBackground == null || mNormalBackground == null) {
            return;
        }
        mErrorBackground.setVisibility(show ? VISIBLE : GONE);
        mNormalBackground.setVisibility(!show ? VISIBLE : GONE);
    }

    protected void openDialog() {
        Bundle bundle = new Bundle();
        // The field travels to the dialog as a Parcelable argument. The context must be a
        // FragmentActivity for the show call.
        bundle.putParcelable(BBSFragmentDialog.ARGS_PARCELABLE_FIELD, mRangeField);
        final RangeFragmentDialog dialog = RangeFragmentDialog.newInstance(bundle);
        dialog.setRangePickedListener(mRangePickedListener);
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), RangeFragmentDialog.FRAGMENT_TAG);
        // Replaced on every open, so only the most recent dialog is dismissed on detach.
        mDialogWR = new WeakReference<>(dialog);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses any open dialog so it does not stay on screen after the widget is gone.
        closeDialog();
    }

    protected void closeDialog() {
        // The reference is cleared only after a dismiss. If the dialog has already been collected,
        // the empty reference is simply left in place.
        if (mDialogWR != null && mDialogWR.get() != null) {
            mDialogWR.get().dismiss();
            mDialogWR = null;
        }
    }

    /**
     * Order: the field is updated, then marked valid (notifying only on a change), then the label
     * is redrawn with the new bounds.
     */
    protected void setRangeValue(int fromValue, int toValue) {
        mRangeField.setValues(fromValue, toValue);
        setIsValueValid(true);
        displayRange(fromValue, toValue);
    }
}
