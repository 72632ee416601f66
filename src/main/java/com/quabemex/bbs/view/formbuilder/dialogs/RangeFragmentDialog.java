/*
 * Lets the user pick a numeric range with two NumberPickers, bounded by a RangeField's minimum and
 * maximum and started at its from and to values. getView inflates the layout, reads the field from
 * the arguments and, if it is present, calls populate to configure the pickers and the
 * ConfirmPanel. Each picker change re-checks the pair and enables confirm only while from is not
 * above to. Confirm reports both values to the registered OnRangePickedListener and dismisses; the
 * cancel button is hidden.
 */
package com.quabemex.bbs.view.formbuilder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.RangeField;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

/**
 * Fragment dialog for Number range selection
 */
public class RangeFragmentDialog extends BBSFragmentDialog
{

    /* ------------------------------------------------------------------------- */

    protected RangeField mRangeField;
    protected ViewGroup mRootView;

    /** Lower bound picker */
    protected NumberPicker mFromNumberPicker;

    /** Upper bound picker */
    protected NumberPicker mToNumberPicker;
    protected ConfirmPanel mConfirmPanel;

    /**
     * Optional; confirm still dismisses when it is null.
     */
    protected OnRangePickedListener mListener;

    public interface OnRangePickedListener
    {
        public void onRangeSelected(int from, int to);
    }

    /* ------------------------------------------------------------------------- */

    public static RangeFragmentDialog newInstance(Bundle args)
    {
        RangeFragmentDialog f = new RangeFragmentDialog();
        f.setArguments(args);
        return f;
    }

    /* ------------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getView()
    {
        // Each call inflates a fresh layout and rebinds every view field, replacing the previous
        // mRootView.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(getInflateResource(), null, false);

        mRangeField = (RangeField) getArguments().getParcelable(ARGS_PARCELABLE_FIELD);

        mConfirmPanel = (ConfirmPanel) mRootView.findViewById(R.id.activity_confirm_panel);

        mFromNumberPicker = (NumberPicker) mRootView.findViewById(R.id.fb_widget_range_from_picker);
        mToNumberPicker = (NumberPicker) mRootView.findViewById(R.id.fb_widget_range_to_picker);

        // Blocking descendant focus keeps the pickers' text inputs from taking focus, so values
        // change by scrolling rather than typing.
        mToNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mFromNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Without a field the pickers keep their layout defaults and the panel gets no listener.
        if(mRangeField == null || mRootView == null)
            return mRootView;

        populate();
        return mRootView;
    }

    private NumberPicker.OnValueChangeListener mOnPickerValueChanged = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            pickersValueChanged();
        }
    };

    private void pickersValueChanged()
    {
        // Equal bounds are allowed: from 3 and to 3 enables confirm, while from 5 and to 3
        // disables it.
        if(mFromNumberPicker.getValue() <= mToNumberPicker.getValue())
            mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        else
            mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_DISABLED);
    }

    protected void populate()
    {
        mFromNumberPicker.setMinValue(mRangeField.getMinValue());
        mFromNumberPicker.setMaxValue(mRangeField.getMaxValue());
        mFromNumberPicker.setValue(mRangeField.getFromValue());
        mFromNumberPicker.setOnValueChangedListener(mOnPickerValueChanged);
        // Wrapping is turned off after the range is set, so scrolling stops at the bounds instead
        // of jumping from the maximum to the minimum.
        mFromNumberPicker.setWrapSelectorWheel(false);

        mToNumberPicker.setMinValue(mRangeField.getMinValue());
        mToNumberPicker.setMaxValue(mRangeField.getMaxValue());
        mToNumberPicker.setValue(mRangeField.getToValue());
        mToNumberPicker.setOnValueChangedListener(mOnPickerValueChanged);
        mToNumberPicker.setWrapSelectorWheel(false);

        mConfirmPanel.hideCancelButton();
        // Confirm starts enabled without checking the initial values; the from-not-above-to check
        // runs only once a picker changes.
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
            @Override
            public void onConfirmClick() {
                int from = mFromNumberPicker.getValue();
                int to = mToNumberPicker.getValue();

                QuabemexLogger.getInstance().log(TAG, "Range picked: (" + from + ", " + to + ")");

                if(mListener != null)
                    mListener.onRangeSelected(from, to);
                dismiss();
            }

            @Override
            public void onCancelClick() {
                dismiss();
            }
        });
    }

    public void setRangePickedListener(OnRangePickedListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Subclasses may return another layout, which must still contain the panel and both picker ids
     * that getView looks up.
     */
    protected int getInflateResource()
    {
        return R.layout.dialog_range_layout;
    }

    @Override
    public int getTheme()
    {
        return R.style.Mamba_VariantDialogStyle;
    }

    /* ------------------------------------------------------------------------- */

    public static final String FRAGMENT_TAG    =   "rangedialog";
    private static final String TAG = RangeFragmentDialog.class.getSimpleName();
}
