/*
 * Sends a click event for a token taken from the action data to the stat endpoint and reports
 * whether the API call went through. The constructor checks the data type, doAction does the
 * request and getSuccessful exposes the outcome.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.QuabemexStatClickData;
import com.quabemex.bbs.controller.api.methods.QuabemexStatClickMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class QuabemexStatClickCommand extends ApiRequestCommand {

    private static final String TAG = QuabemexStatClickCommand.class.getSimpleName();

    private QuabemexStatClickData mInputData;

    private boolean mSuccess;


    /**
     * Rejects any action data that is not a QuabemexStatClickData with IllegalArgumentException,
     * so doAction can read the token without a type check.
     */
    public QuabemexStatClickCommand(Handler hndl, int cmdId, ActionData actData) {
        super(hndl, cmdId, actData);

        // check if we get a right action data object.
        if (!(actData instanceof QuabemexStatClickData)) {
            throw new IllegalArgumentException("Action data parameter should be an instance of " + QuabemexStatClickData.class.getSimpleName());
        }

        mInputData = (QuabemexStatClickData) actData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Send click event to quabemex stat: " + mInputData.getToken());

        QuabemexStatClickMethod apiMethod = new QuabemexStatClickMethod(mInputData.getToken());
        // On a failed request mSuccess keeps its default false. The command sets no output data in
        // either case.
        if (!executeMethod(apiMethod)) {
            return;
        }

        mSuccess = true;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
