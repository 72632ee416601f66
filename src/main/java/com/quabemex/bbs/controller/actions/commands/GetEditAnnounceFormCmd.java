/*
 * Loads the edit form for one announce. It calls the API with the announce id and password from
 * AnnounceIdData. When the response holds both a form builder and the announce, it wraps them as
 * EditAnnounceFormBuilderData in mOutputData, sets success, and reports the edit screen opening to
 * analytics with the announce status.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.EditAnnounceFormBuilderData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.methods.GetEditFormMethod;
import com.quabemex.bbs.controller.api.parser.EditAnnounceResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;

public class GetEditAnnounceFormCmd extends ApiRequestCommand {

    private static final String TAG = "GetEditAnnounceFormCmd";

    private AnnounceIdData mInputData;

    private boolean mSuccess = false;

    public GetEditAnnounceFormCmd(Handler answerHandler, int waitId, ActionData inputData) {
        super(answerHandler, waitId, inputData);

        // Rejects any other ActionData up front, so doAction can read the id and password without
        // further checks.
        if (!(inputData instanceof AnnounceIdData)) {
            throw new IllegalArgumentException("Action Data must be instance of " +
                    AnnounceIdData.class.getSimpleName());
        }

        mInputData = (AnnounceIdData) inputData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute...");

        GetEditFormMethod method = new GetEditFormMethod(mInputData.getId(),
                mInputData.getPassword());

        if (!executeMethod(method)) {
            return;
        }

        // The cast assumes GetEditFormMethod supplies an EditAnnounceResponseParser.
        EditAnnounceResponseParser parser = (EditAnnounceResponseParser) method.getResponseParser();

        Announce announce = parser.getAnnounce();

        // If either part is missing, the command ends with mSuccess false and no output.
        if (parser.getFormBuilder() == null || announce == null) {
            return;
        }

        QuabemexLogger.getInstance().log(TAG, "Form and Announce available");

        mOutputData = new EditAnnounceFormBuilderData(parser.getFormBuilder(), announce);
        mSuccess = true;
        AnalyticsEventsListener.getInstance().onEditAnnounceScreenOpen(announce.getStatus());
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
