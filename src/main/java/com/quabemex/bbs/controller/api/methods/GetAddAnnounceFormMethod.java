/*
 * Fetches the one-step add-announce form with a GET to "announce/add/onestep" and parses the
 * response with MappedFormParser; only the base query vars are sent.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.MappedFormParser;

import org.json.JSONObject;

public class GetAddAnnounceFormMethod extends BaseApiMethod {
    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject response) {
        return new MappedFormParser(response);
    }

    @Override
    public String getMethod() {
        return "announce/add/onestep";
    }
}
