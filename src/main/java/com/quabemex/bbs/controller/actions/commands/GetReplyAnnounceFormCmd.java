/*
 * Loads the reply form for an announce, using the announce id and the installation id. On success
 * the form builder is filled through the inherited fillFormBySettingsData, then packed with the
 * announce and its payment flag into ReplyAnnounceFormData, and the announce is written into local
 * storage as viewed. When the response carries no usable form, any tips it has become a
 * MessageDataImpl output. In both of those no-form cases mSuccess stays false.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.AnnounceIdData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.api.methods.GetAnswerFormMethod;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.ReplyAnnounceFormParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.reply.ReplyAnnounceFormData;

public class GetReplyAnnounceFormCmd extends FormBuilderRequestCommand {

    private static final String TAG = "GetAnnounceAnswerFormCmd";

    private boolean mSuccess = false;
    private AnnounceIdData mInputData;

    public GetReplyAnnounceFormCmd(Handler answerHandler, int waitId, ActionData inputData) {
        super(answerHandler, waitId);
        if (!(inputData instanceof AnnounceIdData)) {
            throw new IllegalArgumentException("Data must be instance of " +
                    AnnounceIdData.class.getSimpleName());
        }

        mInputData = (AnnounceIdData) inputData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute for Announce #" + mInputData.getId());

        // Only the announce id is sent here; the password in AnnounceIdData is not used.
        GetAnswerFormMethod method = new GetAnswerFormMethod(mInputData.getId(), getInstallationId());

        if (!executeMethod(method)) {
            return;
        }

        // Both a parser of the wrong type and a missing form builder lead here, so the caller can
        // only tell tips from a plain failure by the type of mOutputData.
        if (!ReplyAnnounceFormParser.class.isInstance(method.getResponseParser()) ||
            method.getResponseParser().getFormBuilder() == null) {
            if (method.getResponseParser().getTips() != null) {
                BaseApiResponseParser.ResponseTips tips = method.getResponseParser().getTips();
                mOutputData = new MessageDataImpl(tips.getTitle(), tips.getMessage());
                return;
            }

            return;
        }

        ReplyAnnounceFormParser parser = (ReplyAnnounceFormParser) method.getResponseParser();

        // Done before the builder is placed in the output, so the result carries the filled form.
        fillFormBySettingsData(parser.getFormBuilder());

        ReplyAnnounceFormData data = new ReplyAnnounceFormData();
        data.setAnnounce(parser.getAnnounce());
        data.setFormBuilderData(parser.getFormBuilder());
        data.setRequiresPayment(parser.isRequiresPayment());

        mOutputData = data;
        mSuccess = true;

        // Runs only after success, so a failed form load leaves local storage untouched.
        markAnnounceAsViewed();
    }

    // mark announce as viewed in the local announces storage
    private void markAnnounceAsViewed() {
        QuabemexLogger.getInstance().log(TAG, "mark announce as viewed...");

        ContentValues contentValues = new ContentValues();
        // With createdByMe set to 0, this row does not match the createdByMe = 1 selection used to
        // list the device's own announces.
        contentValues.put("_id", mInputData.getId());
        contentValues.put("created", 0);
        contentValues.put("createdByMe", 0);

        Uri uri = BBSApplication.getInstance().getContentResolver()
                .insert(BBSContentProvider.ANNOUNCES_CONTENT_URI, contentValues);

        QuabemexLogger.getInstance().log(TAG, "Announce uri: " + uri);
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
