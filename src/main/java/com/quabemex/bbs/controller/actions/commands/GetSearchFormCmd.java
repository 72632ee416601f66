/*
 * Requests the search form from the API and, if the response carries a form builder, wraps it in
 * FormBuilderData as the result and marks the command successful. A failed call or a missing
 * builder leaves mSuccessful false and sets no output.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.api.methods.GetSearchFormMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class GetSearchFormCmd extends ApiRequestCommand {

    private static final String TAG = "GetSearchFormCmd";

    private boolean mSuccessful = false;

    public GetSearchFormCmd(Handler answerHandler, int waitId) {
        super(answerHandler, waitId);
    }

    @Override
    protected void doAction() {

        GetSearchFormMethod method = new GetSearchFormMethod();

        // A false return from executeMethod ends the command before the parser is read.
        if (!executeMethod(method)) {
            return;
        }

         if( method.getResponseParser().getFormBuilder() == null ) {
             return;
         }

        QuabemexLogger.getInstance().log(TAG, method.getResponseParser().getFormBuilder().toString());

        mOutputData = new FormBuilderData(method.getResponseParser().getFormBuilder());
        mSuccessful = true;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccessful;
    }
}
