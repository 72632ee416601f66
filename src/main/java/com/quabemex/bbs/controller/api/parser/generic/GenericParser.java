package com.quabemex.bbs.controller.api.parser.generic;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONObject;

/**
 * Reads the whole response into the model the token names, with the shared Gson.
 */
public class GenericParser<M extends BaseResponseModel> extends BaseApiResponseParser {

    private static final String TAG = GenericParser.class.getSimpleName();

    private M mModel;

    /**
     * A response Gson cannot read throws JsonParseException to the caller (LoadShowcaseCmd reports
     * it).
     */
    public GenericParser(JSONObject json, TypeToken<M> token) {
        super(json);
        try {
            mModel = ApiManager.getInstance().getGsonContext().fromJson(json.toString(), token.getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Parse model " + token.getType() + "...");
            QuabemexLogger.getInstance().log(TAG, e);
            throw e;
        }
    }

    public M getModel() {
        return mModel;
    }

}
