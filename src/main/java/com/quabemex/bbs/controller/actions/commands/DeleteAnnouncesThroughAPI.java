/*
 * Deletes one or more announces on the server and records which ones went. A single announce goes
 * through one DeleteAnnounceMethod, and several go through a MethodsContainer holding one method
 * per announce. Success, the deleted announces and the output message are kept in fields. The
 * command is built with no handler and code -1; DeleteAnnouncesCommand runs it inline and then
 * reads getSuccessful, getResultData and getDeletedAnnounces.
 */
package com.quabemex.bbs.controller.actions.commands;

import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.api.methods.DeleteAnnounceMethod;
import com.quabemex.bbs.controller.api.methods.MethodsContainer;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Execute delete announces through the API.
 */
public class DeleteAnnouncesThroughAPI extends ApiRequestCommand {

    private static final String TAG = "DeleteAnnouncesThroughAPI";
    private List<AnnounceIdData> mAnnouncesToDelete;
    /**
     * Stays null if no request succeeds; in the batch path it may hold a partial list when a later
     * response fails.
     */
    private List<AnnounceIdData> mDeletedAnnounces;
    private boolean mSuccess = false;

    /**
     * Create delete announces through API command by AnnouncesIdData
     *
     * @param data data, that has information about id and password of the announces which should
     * be removed from the API.
     */
    public DeleteAnnouncesThroughAPI(List<AnnounceIdData> data) {
        super(null, -1);
        mAnnouncesToDelete = data;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute...");

        // A null or empty list leaves mSuccess false and sends no request.
        if (mAnnouncesToDelete == null || mAnnouncesToDelete.size() < 1) {
            QuabemexLogger.getInstance().log(TAG, "Deleting queue is empty", true);
            return;
        }

        QuabemexLogger.getInstance().log(TAG, "Delete announces through API, to delete" +
                mAnnouncesToDelete.size());

        // Exactly one item takes the single-method path; two or more go through the container.
        if (mAnnouncesToDelete.size() == 1) {
            deleteOneAnnounce(mAnnouncesToDelete.get(0));
        } else {
            deleteFewAnnounces(mAnnouncesToDelete);
        }
    }

    /**
     * Execute delete operation using methods container with deleting methods in it
     *
     * @param data data with announces info
     */
    protected void deleteFewAnnounces(List<AnnounceIdData> data) {
        QuabemexLogger.getInstance().log(TAG, "Use methods container");
        final MethodsContainer methodsContainer = new MethodsContainer();
        // Maps each announce id to its input data so a response can be matched back by the
        // method's id; duplicate ids keep only the last entry.
        final HashMap<String, AnnounceIdData> methodsParams = new HashMap<>();

        // Prepare queue for removing in API
        for (AnnounceIdData announceData : data) {
            final DeleteAnnounceMethod method =
                    new DeleteAnnounceMethod(announceData.getId(), announceData.getPassword());
            methodsContainer.addMethod(method);
            methodsParams.put(announceData.getId(), announceData);
        }

        try {
            // A false from executeMethod returns with mSuccess still false; only a network
            // exception sets the connection-issue output here.
            if (!executeMethod(methodsContainer)) {
                return;
            }
        } catch (NetworkUnavailableException e) {
            mSuccess = false;
            mOutputData = createDataConnectionIssue();
            return;
        }

        // Prepare data for updating announces in UI
        mSuccess = true;
        mDeletedAnnounces = new ArrayList<>();
        // Responses are checked in container order, and the first null parser, positive error code
        // or missing success message stops the loop with mSuccess false. Announces already added
        // stay recorded. With three methods where the second has error code 2, the first announce
        // is recorded, the output becomes the error data for the second, and the third is not
        // checked.
        for (BaseApiMethod method : methodsContainer.getMethods()) {
            if (method instanceof DeleteAnnounceMethod) {
                final DeleteAnnounceMethod deleteMethod = (DeleteAnnounceMethod) method;
                final BaseApiResponseParser parser = deleteMethod.getResponseParser();
                if (parser == null) {
                    QuabemexLogger.getInstance().log(TAG, "Response parser is null", true);
                    mSuccess = false;
                    return;
                }
                if (parser.getErrorCode() > 0) {
                    QuabemexLogger.getInstance().log(TAG, "Error code in response: "
                            + parser.getErrorCode(), true);
                    mSuccess = false;
                    mOutputData = createErrorData(method);
                    return;
                }
                if (parser.hasSuccessMessage()) {
                    // Each success overwrites mOutputData, so the message kept is the one from the
                    // last successful response.
                    mOutputData = new MessageDataImpl(null, parser.getSuccessMessage());
                    mDeletedAnnounces.add(methodsParams.get(deleteMethod.getId()));
                } else {
                    QuabemexLogger.getInstance().log(TAG, "Success message doesn't available", true);
                    // Tips supply the failure message when present; otherwise the output keeps
                    // whatever an earlier iteration set.
                    if (parser.getTips() != null) {
                        mOutputData = new MessageDataImpl(parser.getTips().getTitle(),
                                parser.getTips().getMessage());
                    }
                    mSuccess = false;
                    return;
                }
            }
        }
        QuabemexLogger.getInstance().log(TAG, "Announces deleted: " + mDeletedAnnounces);
    }

    /**
     * Execute delete operation with one method
     *
     * @param data data with announce info
     */
    protected void deleteOneAnnounce(AnnounceIdData data) {
        // Execute delete method
        final DeleteAnnounceMethod method = new DeleteAnnounceMethod(data.getId(),
                data.getPassword());

        if (!executeMethod(method)) {
            return;
        }

        // Prepare data for updating announce in UI
        final BaseApiResponseParser parser = method.getResponseParser();
        // Success here is decided only by the success message; without one, mSuccess stays false
        // and mDeletedAnnounces stays null.
        if (parser.hasSuccessMessage()) {
            mSuccess = true;
            mOutputData = new MessageDataImpl(null, parser.getSuccessMessage());
            mDeletedAnnounces = new ArrayList<>();
            mDeletedAnnounces.add(data);
        }
    }

    /**
     * Get announces which were deleted
     */
    public List<AnnounceIdData> getDeletedAnnounces() {
        return mDeletedAnnounces;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
