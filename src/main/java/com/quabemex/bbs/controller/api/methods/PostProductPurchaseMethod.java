/*
 * POST request to "product/purchase/mobile" whose request data is a PurchaseRequest. The data is
 * either given directly or parsed from a JSON string with the inherited gson.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.payment.PurchaseRequest;

public class PostProductPurchaseMethod extends BaseGsonApiMethod {

    private static final String TAG = "PostProductPurchaseMethod";

    /**
     * Parses the signed JSON string into a PurchaseRequest with the inherited gson instance, so a
     * malformed string fails here at construction.
     */
    public PostProductPurchaseMethod(String signedData) {
        mRequestData = gson.fromJson(signedData, PurchaseRequest.class);
    }

    public PostProductPurchaseMethod(PurchaseRequest obj) {
        this.mRequestData = obj;
    }

    @Override
    public String getMethod() {
        return "product/purchase/mobile";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }
}
