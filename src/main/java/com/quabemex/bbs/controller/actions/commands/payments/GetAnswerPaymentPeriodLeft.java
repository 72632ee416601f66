/*
 * Requests how much paid answer time is left for this installation and stores it as
 * PaymentPeriodData. doAction needs an installation id first; without one it stops before any
 * request. getPeriodLeft reads the stored output afterwards and returns -1 when there is none.
 */
package com.quabemex.bbs.controller.actions.commands.payments;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.actions.commands.ApiRequestCommand;
import com.quabemex.bbs.controller.actions.data.payments.PaymentPeriodData;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericGetMethod;
import com.quabemex.bbs.controller.api.parser.payment.AnswerPurchaseLeftResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class GetAnswerPaymentPeriodLeft extends ApiRequestCommand {

    private static final String TAG = GetAnswerPaymentPeriodLeft.class.getSimpleName();

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private boolean mSuccess;

    public GetAnswerPaymentPeriodLeft(Handler hndl, int cmdId) {
        super(hndl, cmdId);
    }

    @Override
    protected void doAction() {
        sLogger.log(TAG, "Do action...");

        // Aborts early when no installation id is available, since the request below sends that id
        // as its only parameter.
        boolean idAvailable = checkInstallId();
        sLogger.log(TAG, "Install id available: " + idAvailable);
        if (!idAvailable) {
            sLogger.log(TAG, "Install id unavailable. Abort ", true);
            return;
        }

        GenericGetMethod<AnswerPurchaseLeftResponse> method = Fabric.getInstance().buildGetMethod("announce/reply/left_time",
                new TypeToken<AnswerPurchaseLeftResponse>() {});
        method.addGetParam("installationId", getInstallationId());

        // The boolean result is ignored. Success is decided below by whether a response model was
        // parsed, so a failed call shows up as a null model.
        executeMethod(method);

        if (method.getResponseModel() == null) {
            sLogger.log(TAG, "There is no supported response", true);
            return;
        }

        sLogger.log(TAG, "Left period time: " + method.getResponseModel().leftTime);

        // leftTime is passed through unchanged. getPeriodLeft later reads it back as the seconds
        // value.
        mOutputData = new PaymentPeriodData(method.getResponseModel().leftTime);
        mSuccess = true;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

    /**
     * Returns -1 when doAction failed or has not run, because mOutputData then holds no
     * PaymentPeriodData.
     */
    public int getPeriodLeft() {
        if (PaymentPeriodData.class.isInstance(mOutputData)) {
            return ((PaymentPeriodData) mOutputData).getSecondsLeft();
        }
        return -1;
    }

}
