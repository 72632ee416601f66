/*
 * GET request to "announce/search" with no parameters of its own; MappedFormParser turns the reply
 * into the search form.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.MappedFormParser;

import org.json.JSONObject;

public class GetSearchFormMethod extends BaseApiMethod {

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new MappedFormParser(jsonResponse);
    }

    @Override
    public String getMethod() {
        return "announce/search";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

}
