/*
 * Requests a developer payload string for one product from the server and stores it as the
 * command's output. The constructor keeps the input only when it is a DeveloperPayloadRequestData.
 * doAction also needs an installation id before it builds a request model from the sku, the
 * installation id and the subject id. It posts that model through a generic method built with Gson
 * type tokens. Success is reported only when a non-empty payload comes back.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.actions.commands.payments.PaymentCommand;
import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadData;
import com.quabemex.bbs.controller.actions.data.payments.DeveloperPayloadRequestData;
import com.quabemex.bbs.controller.api.methods.generic.Fabric;
import com.quabemex.bbs.controller.api.methods.generic.GenericPostMethod;
import com.quabemex.bbs.controller.api.parser.payment.DeveloperPayloadRequest;
import com.quabemex.bbs.controller.api.parser.payment.DeveloperPayloadResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class LoadDeveloperPayloadCmd extends PaymentCommand {
    private static final String TAG = "PostDeveloperPayloadCommand";

    /**
     * Stays null when the command data is of another type, and then doAction returns before any
     * request is made.
     */
    private DeveloperPayloadRequestData mInputData;

    private QuabemexLogger sLog = QuabemexLogger.getInstance();

    private boolean mSuccess = false;

    public LoadDeveloperPayloadCmd(Handler handler, int requestId, ActionData cmdData) {
        super(handler, requestId, cmdData);

        if (DeveloperPayloadRequestData.class.isInstance(cmdData)) {
            mInputData = (DeveloperPayloadRequestData) cmdData;
        }
    }

    @Override
    protected void doAction() {
        sLog.log(TAG, "Execute...");

        if (mInputData == null) {
            return;
        }

        if (!checkInstallId()) {
            sLog.log(TAG, "Installation id doesn't available. Abort");
            return;
        }

        String appId = getInstallationId();
        String sharedKey = mInputData.getSubjectId();
        String sku = mInputData.getSku();
        // The request model takes its arguments in this order: sku, installation id, then the
        // subject id passed as the shared key.
        DeveloperPayloadRequest requestModel = new DeveloperPayloadRequest(sku, appId, sharedKey);

        // The empty anonymous subclasses keep the full generic type at runtime, so the generic
        // post method can serialize the request and deserialize the response with Gson.
        TypeToken<DeveloperPayloadRequest> requestType = new TypeToken<DeveloperPayloadRequest>() {
        };
        TypeToken<DeveloperPayloadResponse> responseType = new TypeToken<DeveloperPayloadResponse>() {
        };
        String apiUrl = "product/developer_payload/";

        GenericPostMethod postMethod = Fabric.getInstance().buildPostMethod(apiUrl, requestModel, requestType, responseType);

        // The response model is cast to DeveloperPayloadResponse because responseType told the
        // generic method to build that type.
        if (executeMethod(postMethod) && postMethod.getResponseModel() != null) {
            DeveloperPayloadResponse devPayload = (DeveloperPayloadResponse) postMethod.getResponseModel();
            // A null or empty payload leaves mSuccess false and mOutputData unset, the same result
            // as a failed request.
            if (!TextUtils.isEmpty(devPayload.getDeveloperPayload())) {
                sLog.log(TAG, "Developer payload loaded: " + devPayload.getDeveloperPayload());
                mOutputData = new DeveloperPayloadData(devPayload.getDeveloperPayload());
                mSuccess = true;
            } else {
                sLog.log(TAG, "Developer payload doesn't available");
            }
        }

    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
