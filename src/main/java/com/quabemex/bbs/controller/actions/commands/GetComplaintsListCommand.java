/*
 * Loads the complaints for one announce by its id and passes them on as output data. The
 * constructor rejects any input other than AnnounceIdData, so doAction can rely on mInputData
 * being set.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.api.methods.GetComplaintsListMethod;
import com.quabemex.bbs.controller.api.parser.ComplaintsResponseParser;
import com.quabemex.bbs.model.api.complaints.ComplaintsData;

/**
 * Command for receiving complaints list for specific announce
 */
public class GetComplaintsListCommand extends ApiRequestCommand {

    private static final String TAG = "GetComplaintsListCommand";
    private AnnounceIdData mInputData;
    private boolean mSuccess = false;

    public GetComplaintsListCommand(Handler handler, int completeMessage, ActionData inputData) {
        super(handler, completeMessage, inputData);

        // Fails at construction for null input too, since instanceof is false for null.
        if (!(inputData instanceof AnnounceIdData)) {
            throw new IllegalArgumentException("Action data parameter should be an instance of "
                + AnnounceIdData.class.getSimpleName());
        }

        mInputData = (AnnounceIdData) inputData;
    }

    @Override
    protected void doAction() {
        GetComplaintsListMethod method = new GetComplaintsListMethod(mInputData.getId());
        if (!executeMethod(method)) {
            return;
        }
        ComplaintsResponseParser parser = (ComplaintsResponseParser) method.getResponseParser();
        final ComplaintsData complaints = parser.getComplaints();
        // Success requires a non-empty complaint list. An executed request that returns none
        // leaves mSuccess false and no output, so getSuccessful alone cannot tell an empty list
        // from a failed request.
        if (complaints != null && complaints.getComplaints() != null && !complaints.getComplaints()
            .isEmpty()) {
            mOutputData = complaints;
            mSuccess = true;
        }
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
