/*
 * Request body naming the installation and the SKU, with the market purchase carried as text
 * values in externalTransactionParams.
 */
package com.quabemex.bbs.controller.api.parser.payment;

import com.quabemex.bbs.billing.util.Purchase;
import com.quabemex.bbs.billing.util.SkuDetails;
import com.quabemex.bbs.model.api.BaseRequestDataGson;

public class PurchaseRequest  extends BaseRequestDataGson {

    public String installationId;
    public String productId;
    public PurchaseAdapter externalTransactionParams;

    /**
     * params is stored as given; the caller fills it with PurchaseAdapter.mapFrom before or after.
     */
    public PurchaseRequest(String installationId, String sku, PurchaseAdapter params) {
        this.installationId = installationId;
        this.productId = sku;
        this.externalTransactionParams = params;
    }

    /**
     * Static nested class, so it can be created without an enclosing request instance.
     */
    public static class PurchaseAdapter {

        public String packageName;
        public String purchaseToken;
        public String purchaseTime;
        public String purchaseState;
        public String signature;
        public String developerPayloadId;
        public String orderId;

        /**
         * Copies the market purchase; every value is sent as text.
         */
        public void mapFrom(Purchase purchase, SkuDetails skuDetails) {
            packageName = purchase.getPackageName();
            purchaseToken = purchase.getToken();
            purchaseTime = String.valueOf(purchase.getPurchaseTime());
            purchaseState = String.valueOf(purchase.getPurchaseState());
            signature = purchase.getSignature();
            developerPayloadId = purchase.getDeveloperPayload();
            orderId = purchase.getOrderId();
        }

    }

}
