/*
 * Base dialog fragment that turns user actions and dismissal into at most one DialogListener
 * callback per showing. Subclasses call callOk or callCancel when the user makes a choice, and the
 * actionProcessed flag blocks any later call. When the dialog is dismissed with no choice,
 * onDismiss goes through callDismiss, which reports a cancel by default. The flag is cleared after
 * every dismissal so the same instance can be shown again.
 */
package com.quabemex.bbs.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

/**
 * Base dialog whith callbacks to react on result.
 */
public class BBSFragmentDialog extends DialogFragment {
    public static final String TAG = "BBSFragmentDialog";

    /** Default fieldname used in parcelable based dialogs. **/
    public static final String ARGS_PARCELABLE_FIELD = "bbs.parcelable.select.field";


    public interface DialogListener {
        void onOk(final BBSFragmentDialog dialog);
        void onCancel(final BBSFragmentDialog dialog);
    }

    protected DialogListener mListener;

    /**
     * Set by the first callOk or callCancel in a showing and cleared at the end of onDismiss.
     */
    private boolean actionProcessed = false;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.Mamba_AlertDialogStyle;
    }

    public void setListener(final DialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        QuabemexLogger.getInstance().log(TAG, "onDismiss, actionProcessed: " + actionProcessed);

        if (!actionProcessed) {
            callDismiss();
        }

        super.onDismiss(dialog);

        // Cleared after the parent's dismiss handling so the next showing starts fresh.
        actionProcessed = false;
    }

    /**
     * Subclasses override this to handle a dismissal with no prior choice differently from a
     * cancel.
     */
    protected void callDismiss() {
        QuabemexLogger.getInstance().log(TAG, "callDismiss");
        callCancel();
    }

    protected void callOk() {
        QuabemexLogger.getInstance().log(TAG, "callOk, actionProcessed: " + actionProcessed);

        if (actionProcessed) {
            return;
        }

        actionProcessed = true;

        if (mListener != null) {
            mListener.onOk(this);
        }
    }

    protected void callCancel() {
        QuabemexLogger.getInstance().log(TAG, "callCancel, actionProcessed: " + actionProcessed);

        if (actionProcessed) {
            return;
        }

        actionProcessed = true;

        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        QuabemexLogger.getInstance().log(TAG, "dismiss");

        // The dismissal is skipped and the dialog stays open when there is no fragment manager or
        // activity, when the activity is not a BBSActivity, or while it reports itself paused.
        if (getFragmentManager() == null || getActivity() == null || !(getActivity() instanceof BBSActivity)) {
            return;
        }

        if (!((BBSActivity)getActivity()).getIsPaused()) {
            super.dismiss();
        }
    }
}
