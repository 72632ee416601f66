/*
 * Sends a reply form for an announce, together with the installation id, and turns the server's
 * answer into output. It aborts before any request when no installation id is available. A form in
 * the response means the reply was rejected, and that form is returned for resending. Tips mark
 * success and update settings from the form. They become either reply data, carrying the new reply
 * id and a payment flag, or a plain message. Analytics receive the request, then success, or an
 * error when execution fails.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceReplyData;
import com.quabemex.bbs.controller.actions.data.AnswerFormBuilderData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.methods.PostAnswerFormMethod;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;

public class PostReplyAnnounceFormCmd extends FormBuilderRequestCommand {

    private static final String TAG = "PostAnnounceAnswerFormCmd";

    /**
     * Always an AnswerFormBuilderData, because the constructor throws IllegalArgumentException for
     * any other input.
     */
    private AnswerFormBuilderData mInputData;

    private boolean mSuccess = false;

    public PostReplyAnnounceFormCmd(Handler handler, int requestId,
            ActionData cmdData) {
        super(handler, requestId);

        if (cmdData instanceof AnswerFormBuilderData) {
            mInputData = (AnswerFormBuilderData) cmdData;
        } else {
            throw new IllegalArgumentException("ActionData must be instance of " + AnswerFormBuilderData.class.getSimpleName());
        }
    }

    @Override
    protected void doAction() {
        
        // The announce must be non-null, since its id is read immediately for logging.
        Announce announce = mInputData.getAnnounce();
        
        QuabemexLogger.getInstance().log(TAG, "Execute for announce: " + announce.getId());
        
        // get installationId
        if (!checkInstallId()) {
            QuabemexLogger.getInstance().log(TAG,
                    "Installation id doesn't available. Abort");
            return;
        }

        String installId = getInstallationId();

        FormBuilder form = mInputData.getAnswerForm();
        PostAnswerFormMethod postMethod = new PostAnswerFormMethod(announce.getId(), form, installId);
        
        AnalyticsEventsListener.getInstance().onReplyAnnounceRequest(announce);
        
        if (executeMethod(postMethod)) {
            
            // In this branch success stays false and no error analytics are sent.
            if (postMethod.getResponseParser().getFormBuilder() != null) {
                
                QuabemexLogger.getInstance().log(TAG,
                        "FormBuilder inside response. Invalid form", true);
                // Post reply failed. Received new form to resend.
                mOutputData = new FormBuilderData(postMethod.getResponseParser()
                        .getFormBuilder());
                return;
            }
            
            // Success depends on tips. A response with neither a form nor tips leaves success
            // false and output unset, and sends no analytics event.
            if (postMethod.getResponseParser().getTips() != null) {
                BaseApiResponseParser.ResponseTips tips = postMethod.getResponseParser().getTips();
                BaseApiResponseParser.ResponseTipsParams tipsParams = postMethod.getResponseParser().getTipsParams();
                
                // With tips params, the output also carries the new reply id and the need-to-pay
                // flag. Without them, only the title and message are kept.
                if (tipsParams != null) {
                    // pack addition tips params data
                    mOutputData = new AnnounceReplyData(tips.getTitle(), tips.getMessage(),
                            tipsParams.getNewReplyId(), tipsParams.getNeedToPay());
                } else {
                    mOutputData = new MessageDataImpl(tips.getTitle(), tips.getMessage());
                }
              
                mSuccess = true;
            
                updateSettingsByForm(form);
                
                AnalyticsEventsListener.getInstance().onReplyAnnounceSuccess(announce);
                

                QuabemexLogger.getInstance().log(TAG, "Form posting success: " );
                QuabemexLogger.getInstance().log(TAG, mOutputData.toString() );
            }
            
            
        } else {
            // The error event is sent only when execution itself fails, not when a form comes
            // back.
            AnalyticsEventsListener.getInstance().onReplyAnnounceError(announce, null);
        }

    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
