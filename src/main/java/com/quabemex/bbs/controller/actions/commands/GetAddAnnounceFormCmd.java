/*
 * Fetches the create-announce form from the API, pre-fills it from stored user settings via the
 * inherited fillFormBySettingsData, and hands it out as FormBuilderData. The analytics screen-open
 * event is sent before the request, so it fires even when the request fails.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.methods.GetAddAnnounceFormMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

/**
 * Command for retrieving create announce form data
 */
public class GetAddAnnounceFormCmd extends FormBuilderRequestCommand {

    public static final String TAG = "GetCreateAnnounceFormCmd";
    private boolean mSuccessful = false;

    public GetAddAnnounceFormCmd(Handler handler, int completeMessage) {
        super(handler, completeMessage);
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute");
        GetAddAnnounceFormMethod method = new GetAddAnnounceFormMethod();
        AnalyticsEventsListener.getInstance().onCreateAnnounceScreenOpen();

        if (!executeMethod(method)) {
            return;
        }

        // A response without a form leaves mSuccessful false and no output. The form is filled
        // before it is wrapped, so the caller receives it with saved settings applied.
        if (method.getResponseParser().getFormBuilder() != null) {
            QuabemexLogger.getInstance().log(TAG, method.getResponseParser().getFormBuilder()
                    .toString());

            FormBuilder formBuilder = method.getResponseParser().getFormBuilder();
            fillFormBySettingsData(formBuilder);
            mOutputData = new FormBuilderData(formBuilder);
            mSuccessful = true;
        }
    }

    @Override
    public boolean getSuccessful() {
        return mSuccessful;
    }

}
