/*
 * Posts a filled announce creation form and turns the server's answer into output data. A response
 * that carries a new form means the submission was rejected, and that form is returned so it can
 * be resent. Otherwise any tips become a message. A returned announce marks success and updates
 * settings from the form. If the form's first block holds a password field, the announce is also
 * stored locally with that password. Analytics receive the request and then either a success or an
 * error event.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.content.ContentValues;
import android.os.Handler;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.contentprovider.BBSContentProvider;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.actions.data.MessageDataImpl;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.methods.PostAddFormMethod;
import com.quabemex.bbs.controller.api.parser.AnnounceItemParser;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.model.api.announces.AnnounceAddData;

public class PostAddAnnounceFormCmd extends FormBuilderRequestCommand {

    public static final String TAG = "PostCreateAnnounceFormCmd";

    private boolean mSuccess;
    
    /**
     * Always a FormBuilderData, because the constructor throws IllegalArgumentException for any
     * other input.
     */
    private FormBuilderData mData;

    public PostAddAnnounceFormCmd(Handler handler, int requestId,
            ActionData cmdData) {
        super(handler, requestId, cmdData);
        
        if (cmdData instanceof FormBuilderData) {
            mData = (FormBuilderData) cmdData;
        } else {
            throw new IllegalArgumentException("Action data must be instance of " + FormBuilderData.class.getSimpleName());
        }
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute");
        
                
        FormBuilder form = mData.getFormBuilder();
        PostAddFormMethod postMethod = new PostAddFormMethod(form);
        
        // The request event is sent before the network call, so it is counted even when execution
        // fails.
        AnalyticsEventsListener.getInstance().onCreateAnnounceRequest(form);

        if (executeMethod(postMethod)) {
            
            // A form in the response takes precedence over tips and announce: the output is the
            // new form, success stays false, and no success or error analytics are sent.
            if (postMethod.getResponseParser().getFormBuilder() != null) {
                
                QuabemexLogger.getInstance().log(TAG,
                        "FormBuilder inside response. Invalid form", true);
                // Post add failed. Received new form to resend.
                mOutputData = new FormBuilderData(postMethod.getResponseParser()
                        .getFormBuilder());
                mSuccess = false;
                return;
            }

            // Collects the message and the announce. It replaces the output only when both are
            // set, as checked at the end of the method.
            AnnounceAddData addData = new AnnounceAddData();
            
            if (postMethod.getResponseParser().getTips() != null) {
                BaseApiResponseParser.ResponseTips tips = postMethod.getResponseParser().getTips();
                mOutputData = new MessageDataImpl(tips.getTitle(), tips.getMessage());
                QuabemexLogger.getInstance().log(TAG, "Form posting tips: " );
                QuabemexLogger.getInstance().log(TAG, mOutputData.toString() );

                // This cast holds because mOutputData was assigned a MessageDataImpl just above.
                addData.setMessage((MessageData) mOutputData);
            }
            
            // The cast assumes PostAddFormMethod's parser is an AnnounceItemParser. Any other
            // parser type would throw ClassCastException here.
            AnnounceItemParser respParser = (AnnounceItemParser) postMethod
                    .getResponseParser();
            
            if (respParser.getAnnounce() != null) {
                AnalyticsEventsListener.getInstance().onCreateAnnounceSuccess(mData.getFormBuilder());
                mSuccess = true;
                updateSettingsByForm(form);
                
                QuabemexLogger.getInstance().log(TAG, "Form posting announce result: " );
                QuabemexLogger.getInstance().log(TAG, respParser.getAnnounce().toString() );

                String password = null;
                
                // Getting password from form
                for (Field f : mData.getFormBuilder().getBlocks().get(0)
                        .getFields()) {
                    if (f.getInputType().equals(Field.InputType.Password)) {
                        password = f.getValue();
                        break;
                    }
                }
                
                // Without a password field, the announce is neither saved locally nor set on
                // addData, so addData cannot become the output.
                if (password != null) {
                    saveCreatedAnnounce(respParser.getAnnounce(), password);
                
                    addData.setAnnounce(respParser.getAnnounce());
                }
                
            } else {
                AnalyticsEventsListener.getInstance().onCreateAnnounceError(null);
            }
            
           
            // Outcomes: with both announce and message, the output is addData. With only tips, the
            // MessageDataImpl set above stays. With neither, mOutputData is left as it was.
            if (addData.getAnnounce() != null && addData.getMessage() != null) {
                mOutputData = addData;
            }
        }
    }

    /**
     * Inserts a row into the announces content provider, keyed by the server id. The row marks the
     * announce as created by this user and stores its password and VIP flag, with "created" stored
     * as false.
     */
    protected void saveCreatedAnnounce(Announce announce, String password) {
        QuabemexLogger.getInstance().log(TAG,
                "Save created announce #" + announce);
        ContentValues values = new ContentValues();
        values.put("_id", announce.getId());
        values.put("created", false);
        values.put("createdByMe", true);
        values.put("password", password);
        values.put("vip", announce.isVip());

        BBSApplication.getInstance().getContentResolver()
                .insert(BBSContentProvider.ANNOUNCES_CONTENT_URI, values);
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
