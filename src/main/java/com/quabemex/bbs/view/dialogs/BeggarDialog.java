/*
 * Rating prompt: the user picks stars, and the confirm button is enabled only when the rounded
 * rating is above zero. Confirming opens feedback for low ratings and the store page for high
 * ones. Each exit path (rate, later, or dismissal without a choice) first calls callOk, so the
 * base class's single-action flag stops a second path from running. The path then updates
 * BeggarModel, reports to analytics and notifies the optional BeggarListener. Opening the dialog
 * is reported on attach.
 */
package com.quabemex.bbs.view.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.presenters.NavigationUtils;
import com.quabemex.bbs.view.inputs.ConfirmPanel;

public class BeggarDialog extends BBSFragmentDialog {
    public static final String DEF_TAG = "BeggarDialog";
    private static final String TAG = DEF_TAG;
    /**
     * Rounded ratings from 1 to 3 go to feedback; 4 and 5 go to the store.
     */
    private static final int BAD_RATING = 3;

    public interface BeggarListener {
        void onBeggarResult();
    }

    private RatingBar mRatingBar;
    protected ConfirmPanel mConfirmPanel;
    /**
     * This is separate from the base class's mListener; callOk and callCancel never use this one.
     */
    private BeggarListener mListener;

    public void setBeggarListener(final BeggarListener listener) {
        mListener = listener;
    }

    public static BeggarDialog createDialog() {
        final BeggarDialog dialog = new BeggarDialog();
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_beggar_layout, container, false);
        mConfirmPanel = (ConfirmPanel) viewGroup.findViewById(R.id.activity_confirm_panel);
        mRatingBar = (RatingBar) viewGroup.findViewById(R.id.rating_bar);

        // Starts disabled so confirm cannot be pressed before a star is chosen.
        mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_DISABLED);
        mConfirmPanel.setListener(new ConfirmPanel.ConfirmPanelListener() {
            @Override
            public void onConfirmClick() {
                onRateClick();
            }

            @Override
            public void onCancelClick() {
                onLater();
            }
        });

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar,
                                        final float rating,
                                        final boolean fromUser) {
                // Ratings are rounded to whole stars: 0.4 rounds to 0 and keeps confirm disabled,
                // while 0.5 rounds to 1 and enables it.
                onRatingUpdated(Math.round(rating));
            }
        });

        return viewGroup;
    }

    public void onRatingUpdated(final int rating) {
        if (rating > 0) {
            mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
        } else {
            mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_DISABLED);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        AnalyticsEventsListener.getInstance().onBeggarOpened();
    }

    private int getRating() {
        return Math.round(mRatingBar.getRating());
    }

    private void onRateClick() {
        // A choice was made: the dismissal that follows must not count as "later".
        callOk();
        dismiss();

        BeggarModel.getInstance().onUserRated();
        AnalyticsEventsListener.getInstance().onBeggarRateClick(getRating());

        if (mListener != null) {
            mListener.onBeggarResult();
        }

        // Example: a rating of 3.4 rounds to 3 and opens feedback, while 3.5 rounds to 4 and opens
        // the store.
        if (getRating() <= BAD_RATING) {
            openFeedback();
        } else {
            openStore();
        }
    }

    private void openFeedback() {
        if (getActivity() != null) {
            NavigationUtils.getInstance().openFeedback(getActivity());
        }
    }

    private void openStore() {
        // The market: scheme asks an installed store app to show this app's own page, keyed by
        // package name.
        final String linkToMarket = "market://details?id=" + getActivity().getPackageName();
        final Uri marketUri = Uri.parse(linkToMarket);

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        try {
            getActivity().startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // No app store on the device: the rating is kept and nothing opens.
        }
    }

    private void onLater() {
        // A choice was made: the dismissal that follows must not run onLater again.
        callOk();
        dismiss();

        // Later calls resetAll on the model, where a rating calls onUserRated instead.
        BeggarModel.getInstance().resetAll();
        AnalyticsEventsListener.getInstance().onBeggarLateClick();

        if (mListener != null) {
            mListener.onBeggarResult();
        }
    }

    @Override
    protected void callDismiss() {
        onLater();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // The platform calls onCancel before onDismiss on back press or outside touch. Marking the
        // action here stops the following onDismiss from running onLater, so a cancel neither
        // resets the model nor notifies the BeggarListener.
        super.onCancel(dialog);

        callOk();
        AnalyticsEventsListener.getInstance().onBeggarCancelClick();
    }

}
