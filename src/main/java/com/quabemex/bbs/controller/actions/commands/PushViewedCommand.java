/*
 * Tells the server that a push notification, identified by its type alias and id, was viewed. The
 * input must be PushViewedData, or the constructor throws IllegalArgumentException.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.PushViewedData;
import com.quabemex.bbs.controller.api.methods.v6.PushViewMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class PushViewedCommand extends ApiRequestCommand {

    private final static String TAG = "PushViewedCommand";

    private PushViewedData mInputData;

    private boolean mSuccess;

    public PushViewedCommand(Handler handler, int requestId, ActionData cmdData) {
        super(handler, requestId, cmdData);

        if (cmdData instanceof PushViewedData) {
            mInputData = (PushViewedData)cmdData;
        } else {
            throw new IllegalArgumentException("Action data parameter should be an instance of " +
                    PushViewedData.class.getSimpleName());
        }
    }

    @Override
    protected void doAction() {

        PushViewMethod postMethod = new PushViewMethod(mInputData.getPushTypeAlias(), mInputData.getPushId());

        // A failed request is only logged. The method carries on, and mSuccess is set to true
        // whatever executeMethod returned.
        if (!executeMethod(postMethod)) {
            QuabemexLogger.getInstance().log(TAG, "Cant execute push view method");
        }
        mSuccess = true;

    }


    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
