/*
 * Shows an explanation of VIP status inside the ApiResponseDialog frame. The parent builds the
 * root view; this class adds the image, title, a single confirm button and a message whose hour
 * count comes from the arguments. Each start reports a help-open event to analytics.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.dialogs.ApiResponseDialog;

public class AnnounceVipDialog extends ApiResponseDialog {
    public static final String DEF_TAG = "AnnounceVipDialog";
    public static final String TAG = DEF_TAG;
    public static final String ARGS_MAX_PERIOD_VALUE = "com.bbs.dialog.args.max.period";


    /**
     * The bundle should carry ARGS_MAX_PERIOD_VALUE; if the dialog has no arguments at all, only
     * the image is set.
     */
    public static AnnounceVipDialog newInstance(final Bundle bundle) {
        final AnnounceVipDialog dialog = new AnnounceVipDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setImage(R.drawable.make_vip_ic);

        final Bundle arguments = getArguments();

        QuabemexLogger.getInstance().log(TAG, "Args: " + arguments);

        // Title, button and message are all set only when arguments exist.
        if (arguments != null) {
            mConfirmPanel.displayConfirmButton(getString(R.string.button_label_its_clear), -1);

            setTitle(getString(R.string.message_vip_status_explanation_title));

            final String formatString = getString(R.string.message_vip_status_explanation);
            // A missing or negative value falls back to 24. For example, 48 is passed both as the
            // plural selector and as the format argument, giving the plural hours text for 48,
            // which then fills the placeholder in the explanation string.
            final int maxPeriod = arguments.getInt(ARGS_MAX_PERIOD_VALUE, -1);
            final int hours = (maxPeriod < 0) ? 24 : maxPeriod; // default to 24 hrs
            final String hourText = getContext().getResources().getQuantityString(R.plurals.hours,
                    hours, hours);
            final String message = String.format(formatString, hourText);

            final TextView messageView = (TextView) mRootView.findViewById(R.id.dialog_message);
            messageView.setText(message);

            QuabemexLogger.getInstance().log(TAG, "Apply text: " + message);
        }

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsEventsListener.getInstance().onPurchaseVipOpenHelp();
    }
}
