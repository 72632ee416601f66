/*
 * Response model read with Gson whose one own field, the payload id, is returned by
 * getDeveloperPayload; errorCode and message come from BaseResponseModel.
 */
package com.quabemex.bbs.controller.api.parser.payment;

import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;

/**
 * Response wrapper. Only developerPayloadId is declared here.
 */
public class DeveloperPayloadResponse extends BaseResponseModel {

    public String developerPayloadId;

    public String getDeveloperPayload() {
        return developerPayloadId;
    }

}
