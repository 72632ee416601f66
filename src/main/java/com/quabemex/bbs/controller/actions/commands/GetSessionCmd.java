/*
 * Obtains a session id from the API using this device's id and, when one comes back, stores it in
 * the UserModel singleton, saves it and marks the command successful.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.DeviceInfoUtil;
import com.quabemex.bbs.controller.api.methods.GetSessionMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.UserModel;

public class GetSessionCmd extends ApiRequestCommand {
    private static final String TAG = "GetSessionCmd";

    private boolean mSuccessFul = false;

    public GetSessionCmd(Handler answerHandler, int waitId) {
        super(answerHandler, waitId);
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Executed.");

        GetSessionMethod method = new GetSessionMethod(null, DeviceInfoUtil.getInstance().getDeviceId(), null);

        if (!executeMethod(method)) {
            return;
        }

        String sessionId = method.getResponseParser().getSessionId();
        // A null or empty id counts as failure, so a blank session never replaces the stored one.
        if (sessionId == null || sessionId.isEmpty()) {
            QuabemexLogger.getInstance().log(TAG, "Sid doesn't available", true);
            return;
        }

        // The success flag is set before the session is stored and saved.
        mSuccessFul = true;
        UserModel.getInstance().setSession(sessionId);
        UserModel.getInstance().save();

    }

    @Override
    public boolean getSuccessful() {
        return mSuccessFul;
    }
}
