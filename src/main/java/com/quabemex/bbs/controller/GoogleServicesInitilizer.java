/*
 * Checks whether Google Play services are usable on the device, offers the platform fix dialog
 * when the problem can be resolved by the user, and stores the outcome in GcmModel so later
 * instances can reuse it. initilize chooses a path from the cached flags or from a fresh
 * availability query. Dialog outcomes come back through onActivityResult, which the host activity
 * has to forward, or through the cancel listener. Each newly determined outcome passes through
 * onPlayServiceCheckResult, which updates the three flags, saves them and notifies the listener.
 * Set the listener before calling initilize, because several paths report synchronously.
 */
package com.quabemex.bbs.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quabemex.bbs.activity.BBSActivity;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.GcmModel;

public class GoogleServicesInitilizer {
    /**
     * Passed to getErrorDialog; onActivityResult ignores every other code, so the host activity
     * must not reuse this value for other requests.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 33;

    public static final String TAG = "GoogleServicesInitilizer";

    /**
     * These three flags mirror GcmModel: they are loaded in the constructor and changed only in
     * onPlayServiceCheckResult.
     */
    private boolean mServicesChecked = false;
    private boolean mServicesInstalled = false;
    private boolean mServicesCanBeInstalled = false;

    public interface InitilizerFinished {
        void finished();
    }

    /**
     * When null, outcomes are still recorded and saved, but nobody is notified.
     */
    private InitilizerFinished mResultListener;
    public void setResultListener(InitilizerFinished listener) {
        mResultListener = listener;
    }

    /**
     * Loading the persisted flags lets a decision from an earlier run skip the availability query.
     */
    public GoogleServicesInitilizer() {
        mServicesChecked = GcmModel.getInstance().isPlayServicesSupportChecked();
        mServicesInstalled = GcmModel.getInstance().isPlayServicesInstalled();
        mServicesCanBeInstalled = GcmModel.getInstance().isPlayServicesCanBeInstalled();
    }

    /**
     * Results from the fix dialog reach this class only if the host activity forwards its own
     * onActivityResult here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            onPlayServiceResult(resultCode);
        }
    }

    private void onPlayServiceResult(int resultCode) {
        QuabemexLogger.getInstance().log(TAG, "Result of services dialog");
        QuabemexLogger.getInstance().log(TAG, "Result code = " + resultCode + "(" + ConnectionResult.SUCCESS + ")");
        // Any result other than RESULT_OK is recorded as not installed but still installable, so
        // the next initilize opens the dialog again.
        final boolean result = (resultCode == Activity.RESULT_OK);
        onPlayServiceCheckResult(result, true);
    }

    private void openServicesFixDialog(@NonNull BBSActivity activity) {
        QuabemexLogger.getInstance().log(TAG, "Open Services fix dialog...");

        // A dialog needs a live, visible activity; a paused or destroyed one is treated like a
        // user cancel, recorded as (false, true), so the next initilize tries again.
        boolean activityValid = (activity.getIsPaused() == false) && (activity.getIsDestroyed() == false);
        if (!activityValid) {
            QuabemexLogger.getInstance().log(TAG, "Activity is paused or destroyed (" + activity.getIsPaused() + "/" + activity.getIsDestroyed() + "), cancel fix workflow");
            onPlayServicesFixDialogCancel();
            return;
        }

        // Queried again here because the status may have changed since the cached flags were
        // saved.
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, statusCode, PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPlayServicesFixDialogCancel();
            }
        });

        // getErrorDialog returns null when the status has no user resolution. Marking the services
        // not installable then stops later runs from retrying the dialog. A fresh SUCCESS means
        // they were installed meanwhile.
        if (dialog != null) {
            // Nothing is reported yet; the outcome arrives later through onActivityResult or the
            // cancel listener.
            dialog.show();
        } else if (statusCode == ConnectionResult.SUCCESS) {
            onPlayServiceCheckResult(true, true);
        } else {
            QuabemexLogger.getInstance().log(TAG, "Error dialog is null, mark PlayServices as unavailable");
            onPlayServiceCheckResult(false, false);
        }
    }

    /**
     * Cached installed, or cached as not installable: notify only. Cached as installable: open the
     * dialog. Uncached: SUCCESS records (true, true), a resolvable error opens the dialog, and any
     * other status records (false, false).
     */
    public void initilize(BBSActivity activity) {
        QuabemexLogger.getInstance().log(TAG, "Check Play Services.");

        // The cached branches call the listener directly and do not save, since no flag changes.
        if (mServicesChecked) {
            QuabemexLogger.getInstance().log(TAG, "Checked before, installed / can be: " + mServicesInstalled + "/" + mServicesCanBeInstalled);

            if (mServicesInstalled) {
                onPlayServicesChecked();
            } else {
                if (mServicesCanBeInstalled) {
                    openServicesFixDialog(activity);
                } else {
                    // We need fix it only if services can be installed.
                    onPlayServicesChecked();
                }
            }
        } else {
            int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            QuabemexLogger.getInstance().log(TAG, "Result code = " + statusCode + "(" + ConnectionResult.SUCCESS + ")");

            if (statusCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(statusCode)) {
                    openServicesFixDialog(activity);
                } else {
                    QuabemexLogger.getInstance().log(TAG, "This device not support Play Services at all");
                    onPlayServiceCheckResult(false, false);
                }
            } else {
                onPlayServiceCheckResult(true, true);
            }
        }
    }


    private void onPlayServicesFixDialogCancel() {
        QuabemexLogger.getInstance().log(TAG, "onPlayServicesFixDialogCancel");
        onPlayServiceCheckResult(false, true);
    }

    /**
     * Fields are updated before saving so that memory and storage agree, and the listener runs
     * last so it can read isServicesInstalled.
     */
    private void onPlayServiceCheckResult(boolean installed, boolean canBe) {
        mServicesChecked = true;
        mServicesInstalled = installed;
        mServicesCanBeInstalled = canBe;
        QuabemexLogger.getInstance().log(TAG, "onPlayServiceCheckResult. installed / can be: " + mServicesInstalled + "/" + mServicesCanBeInstalled);

        GcmModel.getInstance().setPlayServicesSupportChecked(mServicesChecked);
        GcmModel.getInstance().setPlayServicesInstalled(mServicesInstalled);
        GcmModel.getInstance().setPlayServicesCanBeInstalled(mServicesCanBeInstalled);
        GcmModel.getInstance().save();

        onPlayServicesChecked();
    }

    /**
     * Before any check in this instance, this returns the persisted value loaded in the
     * constructor.
     */
    public boolean isServicesInstalled() {
        return mServicesInstalled;
    }

    private void onPlayServicesChecked() {
        if (mResultListener != null) {
            mResultListener.finished();
        }
    }
}
