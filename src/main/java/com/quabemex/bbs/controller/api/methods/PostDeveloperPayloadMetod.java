/*
 * POST request to "product/developer_payload" that stores the given DeveloperPayloadRequest in the
 * inherited mRequestData for BaseGsonApiMethod to send.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.payment.DeveloperPayloadRequest;

public class PostDeveloperPayloadMetod extends BaseGsonApiMethod {

    private static final String TAG = "PostDeveloperPayloadMetod";


    public PostDeveloperPayloadMetod(DeveloperPayloadRequest requestData) {
        this.mRequestData = requestData;
    }

    @Override
    public String getMethod() {
        return "product/developer_payload";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }
}
