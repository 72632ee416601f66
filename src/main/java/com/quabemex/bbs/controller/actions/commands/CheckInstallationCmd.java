/*
 * Calls the inherited checkInstallId and stores its boolean in mSuccess, which getSuccessful
 * returns; no other step changes the result.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.commands.payments.PaymentCommand;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

/**
 * Checks the installation id of the application.
 */
public class CheckInstallationCmd extends PaymentCommand {

    private static final String TAG = "PostInstallationSetupCmd";
    /**
     * Defaults to false, so getSuccessful reads false if it is queried before doAction has run.
     */
    private boolean mSuccess = false;

    public CheckInstallationCmd(Handler handler, int code) {
        super(handler, code);
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Executing ...");
        QuabemexLogger.getInstance().log(TAG, "Check installation id...");
        final boolean installationCheck = checkInstallId();
        QuabemexLogger.getInstance().log(TAG, "Installed: " + installationCheck);
        mSuccess = installationCheck;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
