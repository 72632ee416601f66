package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.model.api.showcase.ProductPurchaseRequestData;

public class PostProductPurchaseMethod extends BaseGsonApiMethod {

    private static final String TAG = "PostProductPurchaseMethod";

    /**
     * The signed data is parsed from a JSON string by Gson, which throws JsonSyntaxException on
     * malformed input.
     */
    public PostProductPurchaseMethod(String signedData) {
        mRequestData = gson.fromJson(signedData, ProductPurchaseRequestData.class);
    }

    public PostProductPurchaseMethod(ProductPurchaseRequestData obj) {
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
