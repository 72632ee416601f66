/*
 * Holds the common request fields and fills them by copying from another instance or from a JSON
 * object.
 */
package com.quabemex.bbs.model.api;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BaseRequestDataGson {

    public String langId;
    public String sid;// (Session)
    public String dateType;
    public String timestamp;
    public String utc;
    public String human;

    public void initBaseData(JSONObject data) {
        Gson gson = new Gson();
        // Gson maps JSON keys onto these field names, so any key missing from the object leaves
        // that field null after the copy.
        initBaseData(gson.fromJson(data.toString(), BaseRequestDataGson.class));
    }

    public void initBaseData(BaseRequestDataGson data) {
        langId = data.langId;
        sid = data.sid;
        dateType = data.dateType;
        timestamp = data.timestamp;
        utc = data.utc;
        human = data.human;
    }
}
