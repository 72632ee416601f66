/*
 * Turns push debugging on or off for a token. The data's flag picks the request method, and on
 * success the requested state is returned as output.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.PushDebugStatusData;
import com.quabemex.bbs.controller.actions.data.SwitchPushDebugData;
import com.quabemex.bbs.controller.api.methods.DeletePushDebugMethod;
import com.quabemex.bbs.controller.api.methods.PostPushDebugMethod;

public class SwitchPushDebugCommand extends ApiRequestCommand {

    private static final String TAG = "SwitchPushDebugCommand";

    private SwitchPushDebugData mData;

    private boolean mSuccess = false;

    public SwitchPushDebugCommand(Handler hndl, int cmdId, ActionData actData) {
        super(hndl, cmdId, actData);
        // Unchecked cast: action data of any other type throws ClassCastException here.
        mData = (SwitchPushDebugData)actData;
    }

    @Override
    protected void doAction() {
        // isTurnOn true sends the POST method, false sends the DELETE method, both for the same
        // token.
        if (!executeMethod(mData.isTurnOn() ? new PostPushDebugMethod(mData.getToken())
                : new DeletePushDebugMethod(mData.getToken()))) {
            return;
        }

        mSuccess = true;
        // Output echoes the requested state. The server's reply is not read.
        mOutputData = new PushDebugStatusData(mData.isTurnOn());
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
