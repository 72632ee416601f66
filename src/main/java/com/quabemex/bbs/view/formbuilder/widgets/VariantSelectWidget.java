/*
 * Shows a selector field as a tappable text. A tap opens VariantSelectFragmentDialog with the
 * field. The returned value is mapped to a Variant, which is displayed, marked selected in the
 * field and reported to mListener. Validity starts false in populate and becomes true once a
 * variant is displayed, either a preselected default or a user choice. A weak reference to the
 * opened dialog lets the widget dismiss it on detach without keeping it alive.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.VariantSelectFragmentDialog;

import java.lang.ref.WeakReference;

public class VariantSelectWidget extends FormBuilderWidget {
    private static final String TAG = VariantSelectWidget.class.getSimpleName();

    protected SelectorField mSelectorField;

    protected View mErrorBackground;
    protected View mNormalBackground;

    protected WeakReference<VariantSelectFragmentDialog> mDialogWR;

    @Override
    protected int getInflateResource() {
        return R.layout.fb_widget_variantselect_layout;
    }

    public VariantSelectWidget(Context context) {
        super(context);
    }

    public VariantSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void populate() {
        super.populate();

        // The widget stays invalid until a variant is displayed.
        setIsValueValid(false);

        if (mField instanceof SelectorField) {
            this.mSelectorField = (SelectorField) mField;
        }

        mMainTextView.setOnClickListener(mOnSpinnerClickListener);

        this.mNormalBackground = findViewById(R.id.fb_widget_text_background);
        this.mErrorBackground = findViewById(R.id.fb_widget_text_background_error);

        this.selectDefault();
        // Matches the background to the field's stored error flag.
        showErrorBackground(mField.getIsInErrorState());
    }

    @Override
    public void showErrorText(String errorMessage) {
        super.showErrorText(errorMessage);
        showErrorBackground(true);
    }

    @Override
    public void hideErrorText() {
        super.hideErrorText();
        showErrorBackground(false);
    }

    private void showErrorBackground(boolean show) {
        // The backgrounds are found in populate, so earlier calls do nothing.
        if (mErrorBackground == null || mNormalBackground == null) {
            return;
        }

        mErrorBackground.setVisibility(show ? VISIBLE : GONE);
        mNormalBackground.setVisibility(!show ? VISIBLE : GONE);
    }

    protected void selectDefault() {
        // With no variants, nothing is displayed and the widget stays invalid.
        if (mSelectorField.getVariants() == null || mSelectorField.getVariants().size() == 0) {
            return;
        }

        for (Variant variant : mSelectorField.getVariants()) {
            if (variant.getIsSelected()) {
                // Each flagged variant is displayed in turn, so if two are flagged the later one's
                // name remains.
                this.select(variant);
            }
        }
    }

    protected void select(Variant variant) {
        this.mMainTextView.setText(variant.getName());
        setIsValueValid(true);
    }

    protected View.OnClickListener mOnSpinnerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openDialog();
        }
    };

    protected void openDialog() {
        Bundle args = new Bundle();
        // The dialog receives the whole selector field as a parcelable under the shared field key.
        args.putParcelable(BBSFragmentDialog.ARGS_PARCELABLE_FIELD, mSelectorField);

        VariantSelectFragmentDialog dialog = VariantSelectFragmentDialog.newInstance(args);
        dialog.setOnVariantSelectListener(mSelectListener);
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "variantdialog");
        // Held weakly so that closeDialog can dismiss this dialog on detach.
        mDialogWR = new WeakReference<VariantSelectFragmentDialog>(dialog);
    }

    protected VariantSelectFragmentDialog.SelectDialogListener mSelectListener = new VariantSelectFragmentDialog.SelectDialogListener() {
        @Override
        public void onVariantSingleSelect(String fieldValue) {
            Variant selectedVariant = mSelectorField.getVariant(fieldValue);
            // A value matching no variant is ignored, leaving display, field and validity
            // unchanged.
            if (selectedVariant == null) {
                return;
            }

            onVariantSelect(selectedVariant);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses any dialog still open once the widget leaves the window.
        closeDialog();
    }

    // Dismisses the dialog opened by this widget, if it is still around
    protected void closeDialog() {
        if (mDialogWR != null && mDialogWR.get() != null) {
            VariantSelectFragmentDialog dialog = mDialogWR.get();
            dialog.dismiss();
            this.mDialogWR = null;
        }
    }

    protected void onVariantSelect(Variant variant) {
        this.select(variant);
        // The field is updated before mListener is called, so the listener reads the new
        // selection.
        this.mSelectorField.singleSelect(variant);

        if (mListener != null) {
            mListener.onValueChanged(this);
        }
    }

}
