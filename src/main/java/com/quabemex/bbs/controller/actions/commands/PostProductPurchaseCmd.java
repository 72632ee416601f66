/*
 * Posts a raw purchase request string to the server and parses the response with Gson into
 * BaseResponseDataGson, which becomes the output. Success requires both a successful execution and
 * a non-null response.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.google.gson.Gson;
import com.quabemex.bbs.controller.api.methods.PostProductPurchaseMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.BaseResponseDataGson;

public class PostProductPurchaseCmd extends ApiRequestCommand {

    private static final String TAG = "PostProductPurchaseCmd";

    /**
     * Null when the two-argument constructor is used. It is passed to the method unchanged.
     */
    private String mRequest;

    private boolean mSuccess = false;

    public PostProductPurchaseCmd(Handler handler, int requestId) {
        super(handler, requestId);
    }

    public PostProductPurchaseCmd(Handler handler, int requestId, String request) {
        this(handler, requestId);
        mRequest = request;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Executing ...");
        QuabemexLogger.getInstance().log(TAG, "Request = " + mRequest);
        
        Gson gson = new Gson();

        PostProductPurchaseMethod postMethod = new PostProductPurchaseMethod(mRequest);

        // Try executing POST api method
        if (!executeMethod(postMethod)) {
            return;
        }

        // Process successful post method
        if (postMethod.getResponse() != null) {
            QuabemexLogger.getInstance().log(TAG, "Response = " + postMethod.getResponse());
            // The response is turned into text with toString and parsed again by Gson. Text that
            // is not valid JSON makes fromJson throw JsonSyntaxException.
            mOutputData = gson.fromJson(postMethod.getResponse().toString(), BaseResponseDataGson.class);
            mSuccess = true;
        } else {
            // bad case when post request executed with no errors but response is
            // empty
            mSuccess = false;
        }

    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
