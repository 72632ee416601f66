/*
 * Holds the Play SKU, installation id and the good's id as an int, filled once by the constructor
 * from the purchase's text inputs.
 */
package com.quabemex.bbs.controller.api.parser.payment;

import com.quabemex.bbs.model.api.BaseRequestDataGson;

public class DeveloperPayloadRequest extends BaseRequestDataGson {

    public String productId;
    public int goodId;
    public String installationId;

    /**
     * subjectId is the good's numeric id as text, for example "42".
     */
    public DeveloperPayloadRequest(String sku, String installationId, String subjectId) {
        this.productId = sku;
        this.installationId = installationId;
        // A null or non-numeric subjectId, such as "4a", makes parseInt throw
        // NumberFormatException, so no request is built.
        this.goodId = Integer.parseInt(subjectId);
    }

}
