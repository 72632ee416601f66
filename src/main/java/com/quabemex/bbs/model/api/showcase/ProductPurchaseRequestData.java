package com.quabemex.bbs.model.api.showcase;

import com.quabemex.bbs.model.api.BaseRequestDataGson;

public class ProductPurchaseRequestData  extends BaseRequestDataGson {

    public String installationId;
    public ExternlTransactionParams externalTransactionParams;


    /**
     * Static nested class, so it can be created without an enclosing request instance.
     */
    public static class ExternlTransactionParams {

        public String packageName;
        public String purchaseToken;
        public String purchaseTime;
        public String purchaseState;
        public String signature;
        public String developerPayloadId;
        public String orderId;



    }

}
