/*
 * GET request for the complaint causes of one announce; the id is part of the path, and
 * ComplaintsResponseParser reads the reply.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.ComplaintsResponseParser;

import org.json.JSONObject;

public class GetComplaintsListMethod extends BaseApiMethod {

    private String mAnnounceId;

    public GetComplaintsListMethod(String announceId) {
        this.mAnnounceId = announceId;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new ComplaintsResponseParser(jsonResponse);
    }

    @Override
    public String getMethod() {
        // For announce id "42" the path is "announce/42/complaint/causes"; this class adds no URL
        // vars of its own.
        return "announce/" + mAnnounceId + "/complaint/causes";
    }
}
