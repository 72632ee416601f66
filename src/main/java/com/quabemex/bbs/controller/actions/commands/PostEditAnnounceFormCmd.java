/*
 * Submits an edited announce form, together with the announce id and password, and reports the
 * outcome. A response that carries a form means the edit was rejected: that form is returned for
 * resending and success stays false. Otherwise the edit counts as successful, and any tips become
 * a message. Analytics receive the announce status at request time and again on success.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceEditFormData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.methods.PostEditFormMethod;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class PostEditAnnounceFormCmd extends ApiRequestCommand {

    private static final String TAG = "PostEditFormCommand";

    private boolean mSuccess = false;

    private AnnounceEditFormData mInputData;

    public PostEditAnnounceFormCmd(Handler handler, int requestId,
            ActionData cmdData) {
        super(handler, requestId, cmdData);

        if (cmdData instanceof AnnounceEditFormData) {
            mInputData = (AnnounceEditFormData) cmdData;
        } else {
            throw new IllegalArgumentException("Action Data must be instance of " + AnnounceEditFormData.class.getSimpleName());
        }

    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute...");
        PostEditFormMethod editPostMethod = new PostEditFormMethod(mInputData.getId(), mInputData.getPassword(), mInputData.getForm());
        
        // The request event is sent before execution, so it is recorded even when the call fails.
        AnalyticsEventsListener.getInstance().onEditAnnounceRequest(mInputData.getStatus());

        if (executeMethod(editPostMethod)) {

            BaseApiResponseParser responseParser = editPostMethod
                    .getResponseParser();

            // This check comes before the success path, so a rejected edit never sends success
            // analytics.
            if (responseParser.getFormBuilder() != null) {
                // Post edit failed. Received a new form to resend
                QuabemexLogger.getInstance().log(TAG,
                        "FormBuilder inside response. Invalid form", true);

                mSuccess = false;
                mOutputData = new FormBuilderData(
                        responseParser.getFormBuilder());
                return;
            }

            AnalyticsEventsListener.getInstance().onEditAnnounceSuccess(mInputData.getStatus());
            
            // Success does not depend on tips. When none come back, mOutputData is not set by this
            // command.
            mSuccess = true;
            if (responseParser.getTips() != null) {
                QuabemexLogger.getInstance().log(TAG, "Pack tips");

                mOutputData = new MessageDataImpl(responseParser.getTips().getTitle(), responseParser.getTips().getMessage());
            }

        }

    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
