package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.PushDebugStatusData;
import com.quabemex.bbs.controller.actions.data.TokenData;
import com.quabemex.bbs.controller.api.methods.PostIsOnPushDebugMethod;
import com.quabemex.bbs.controller.api.parser.DebugPushParser;

/**
 * Check whether pushes are in debug mode for the given token.
 */
public class CheckPushDebugStatusCommand extends ApiRequestCommand {

    private static final String TAG = "CheckPushDebugStatusCommand";
    private boolean mSuccess = false;
    private TokenData mData;

    /**
     * Create command based on the token data
     * @param handler handler which will receive completion message
     * @param code action code which should be used to inform listeners of specific action event
     * @param data data, that can be used from the commands
     */
    public CheckPushDebugStatusCommand(Handler handler, int code, ActionData data) {
        // Any other data type throws ClassCastException here. Null passes the cast and then fails
        // on getToken in doAction.
        super(handler, code, data);
        mData = (TokenData) data;
    }

    @Override
    protected void doAction() {
        PostIsOnPushDebugMethod pushDebugMethod = new PostIsOnPushDebugMethod(mData.getToken());

        // A failed request ends the command with mSuccess false and no debug status output.
        if (!executeMethod(pushDebugMethod)) {
            return;
        }

        // This cast assumes the method always gives a DebugPushParser.
        final DebugPushParser parser = (DebugPushParser) pushDebugMethod.getResponseParser();
        mOutputData = new PushDebugStatusData(parser.isDebugMode());
        mSuccess = true;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
