/*
 * Builds the POST body by loading the base JSON into a Gson request object, serializing it, and
 * parsing the result back into a JSONObject. If parsing fails it returns null, so the POST is sent
 * without a body.
 */
package com.quabemex.bbs.controller.api.methods;

import com.google.gson.Gson;
import com.quabemex.bbs.model.api.BaseRequestDataGson;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGsonApiMethod extends BaseApiMethod {
    protected Gson gson = new Gson();
    protected BaseRequestDataGson mRequestData = new BaseRequestDataGson();

    @Override
    public JSONObject getPostJSONData() {
        JSONObject baseData = super.getPostJSONData();
        mRequestData.initBaseData(baseData);
        String jsonString = gson.toJson(mRequestData);

        JSONObject postJSON = null;
        try {
            postJSON = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJSON;
    }
}
