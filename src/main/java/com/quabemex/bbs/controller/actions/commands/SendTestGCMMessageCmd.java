/*
 * Sends a fixed test message through GoogleCloudMessaging to the upstream address and reports
 * success only if send did not throw. No result data is produced.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.io.IOException;

/**
 * Implement command for sending testing GCM message to itself
 */
public class SendTestGCMMessageCmd extends BaseCommand {

    private static final String TAG = "SendTestGCMMessage";

    private boolean mSuccess = false;

    public SendTestGCMMessageCmd(Handler handler, int cmdId) {
        super(handler, cmdId);
    }

    @Override
    protected void doAction() {
        try {
            QuabemexLogger.getInstance().log(TAG, "execute...");

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BBSApplication.getInstance().getApplicationContext());

            Bundle bundle = new Bundle();
            bundle.putString("my_message", "Hello World");
            // The action string travels in the bundle as data, and this command does not act on
            // it.
            bundle.putString("my_action", "com.google.android.gcm.demo.app.ECHO_NOW");

            // Every run uses the same message id, so repeated sends are not told apart by id.
            String id = Integer.toString(33);

            gcm.send("YOUR_GCM_SENDER_ID@gcm.googleapis.com", id, bundle);
            // Reached only when send returns normally. An IOException skips it and leaves the
            // default false.
            mSuccess = true;
        } catch (IOException ex) {
            QuabemexLogger.getInstance().log(TAG, ex);
        }
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

    @Override
    public ActionData getResultData() {
        // Always null: callers get only the success flag from this command.
        return null;
    }
}
