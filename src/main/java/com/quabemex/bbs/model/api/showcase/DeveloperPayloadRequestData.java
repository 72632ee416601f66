package com.quabemex.bbs.model.api.showcase;

import com.quabemex.bbs.model.api.BaseRequestDataGson;

/**
 * Carries the product, good and installation ids for the payload request.
 */
public class DeveloperPayloadRequestData extends BaseRequestDataGson {

    public String productId;
    public int goodId;
    public String installationId;

}
