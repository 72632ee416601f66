/*
 * Contract for an API call: run it through an ApiManager, then read the raw JSON response and its
 * parser.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;

import org.json.JSONObject;

public interface ApiMethod {
    public void execute(ApiManager apiManager) throws NetworkUnavailableException;

    public JSONObject getResponse();

    public BaseApiResponseParser getResponseParser();
}
