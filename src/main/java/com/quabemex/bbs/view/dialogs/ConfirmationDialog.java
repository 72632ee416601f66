/*
 * Two-button yes/no dialog whose title, message and button labels come from newDialog through the
 * fragment arguments. getView builds the layout, fills in the texts and registers the dialog
 * itself as the ConfirmPanel listener. Each button click then reports onConfirm or onDecline to
 * the optional ResultListener and asks to dismiss.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

public class ConfirmationDialog extends BBSFragmentDialog implements ConfirmPanel.ConfirmPanelListener {
    private static final String TAG = "ConfirmationDialog";



    /**
     * These keys are private, so only newDialog fills these arguments.
     */
    private static final String ARGS_TITLE = "com.quabemex.bbs.dialog.confirm.title";
    private static final String ARGS_MESSAGE = "com.quabemex.bbs.dialog.confirm.mesage";
    private static final String ARGS_CONFIRM = "com.quabemex.bbs.dialog.confirm.confirm";
    private static final String ARGS_DECLINE = "com.quabemex.bbs.dialog.confirm.decline";

    private ConfirmPanel mConfirmPanel;
    private ResultListener mResultListener;

    /*
     * (non-Javadoc)
     * @see com.quabemex.bbs.view.dialogs.BBSFragmentDialog#getTheme()
     */
    @Override
    public int getTheme() {
        // Replaces the base alert style with the variant dialog style.
        return R.style.Mamba_VariantDialogStyle;
    }


    public static ConfirmationDialog newDialog(final String title,
                                final String message,
                                final String confirm,
                                final String decline)
    {
        final Bundle arguments = new Bundle();
        final ConfirmationDialog dialog = new ConfirmationDialog();

        arguments.putString(ARGS_TITLE, title);
        arguments.putString(ARGS_MESSAGE, message);
        arguments.putString(ARGS_CONFIRM, confirm);
        arguments.putString(ARGS_DECLINE, decline);
        dialog.setArguments(arguments);

        return dialog;
    }


    /*
     * (non-Javadoc)
     * @see com.quabemex.bbs.view.dialogs.BBSFragmentDialog#getView()
     */
    @Override
    public View getView() {
        // Each call inflates and fills a new view from the arguments.
        final ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_confirmation, null, false);

        TextView textView = (TextView) rootView.findViewById(R.id.dialog_title);
        textView.setText(getArguments().getString(ARGS_TITLE));

        textView = (TextView) rootView.findViewById(R.id.dialog_message);
        textView.setText(getArguments().getString(ARGS_MESSAGE));

        mConfirmPanel = (ConfirmPanel) rootView.findViewById(R.id.activity_confirm_panel);
        // Enabled at once, since both choices are valid without any input.
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        mConfirmPanel.displayConfirmButton(getArguments().getString(ARGS_CONFIRM));
        mConfirmPanel.displayCancelButton(getArguments().getString(ARGS_DECLINE));
        mConfirmPanel.setListener(this);

        return rootView;
    }


    /**
     * @param resultListener listener that will be invoked if there is a result
     */
    public void setResultListener(final ResultListener resultListener) {
        mResultListener = resultListener;
    }


    /*
     * (non-Javadoc)
     * @see com.quabemex.bbs.view.inputs.ConfirmPanel.ConfirmPanelListener#onConfirmClick()
     */
    @Override
    public void onConfirmClick() {
        // The listener is called before dismiss, so it still runs when dismiss is skipped because
        // the activity is paused.
        if (mResultListener != null) {
            mResultListener.onConfirm();
        }

        // This path never calls callOk or callCancel. So when the dialog is dismissed, the base
        // onDismiss still goes to callCancel, and a DialogListener set through setListener
        // receives onCancel, even after a confirm.
        dismiss();
    }


    /*
     * (non-Javadoc)
     * @see com.quabemex.bbs.view.inputs.ConfirmPanel.ConfirmPanelListener#onCancelClick()
     */
    @Override
    public void onCancelClick() {
        if (mResultListener != null) {
            mResultListener.onDecline();
        }
        dismiss();
    }


    /**
     * Results are delivered through this interface rather than the base DialogListener.
     */
    public interface ResultListener {

        /**
         * invoke it if the confirm button has been clicked
         */
        void onConfirm();


        /**
         * invoke it if the cancel button has been clicked
         */
        void onDecline();
    }

}
