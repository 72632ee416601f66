/*
 * A GET request whose path and response type are given at construction. The response TypeToken is
 * handed to GenericParser so the JSON reply becomes the typed model. Parameters added with
 * addGetParam are appended after the parent's URL variables when the URL is built.
 * getResponseModel goes through getGenericParser, which has the parser built on first use and then
 * casts it.
 */
package com.quabemex.bbs.controller.api.methods.generic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.controller.api.parser.generic.GenericParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Class that manage every method get data from server
 *
 * in contructor must be return type of server response required
 *
 * GET parameters can be added with addGetParam
 *
 * in parser return model of responce
 *
 *
 */
public class GenericGetMethod<ResponseModelClass extends BaseResponseModel> extends BaseApiMethod {

    private static final String TAG = GenericGetMethod.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();


    private String methodValue;
    private TypeToken<ResponseModelClass> mResponseToken;

    /**
     * Created lazily by addGetParam and stays null while no parameter has been added. Being a
     * HashMap, it does not keep the order in which parameters were added.
     */
    private Map<String, String> mGetVars;

    public GenericGetMethod(String methodName, TypeToken<ResponseModelClass> responseToken) {
        methodValue = methodName;
        mResponseToken = responseToken;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    @Override
    public String getMethod() {
        return methodValue;
    }


    @Override
    protected List<NameValuePair> getUrlVars() {
        List<NameValuePair> result = super.getUrlVars();

        // A null list from the parent is replaced with an empty one, so the added parameters can
        // still be appended.
        if(result == null) {
            result = new ArrayList<NameValuePair>();
        }

        if(mGetVars == null) return result;

        for (Map.Entry<String, String> entry : mGetVars.entrySet()) {
            result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return result;

    }

    public void addGetParam(String key, String value) {
        if(mGetVars == null) {
            mGetVars = new HashMap<String, String>();
        }

        // put returns the previous value, so a repeated key is logged and the last value wins:
        // adding page 1 and then page 2 sends page=2.
        if(mGetVars.put(key, value) != null) {
            sLogger.log(TAG, "Variable '" + key + "' dublicate", true);
        }
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject response) {
        return new GenericParser(response, mResponseToken);
    }

    public GenericParser<ResponseModelClass> getGenericParser() {
        // When no parser exists yet, getResponseParser is called to build one and its return value
        // is ignored. mParser is read after it.
        if(mParser == null) {
            getResponseParser();
        }

        // Returns null when the parser is not a GenericParser, for example when a subclass
        // overrides createParser.
        if(!GenericParser.class.isInstance(mParser)) return null;

        return (GenericParser<ResponseModelClass>)mParser;
    }

    public ResponseModelClass getResponseModel() {
        if(getGenericParser() == null) return null;
        return getGenericParser().getModel();
    }

    /**
     * The Gson instance comes from ApiManager and is not created here; the POST subclass uses it
     * to serialize its request.
     */
    protected Gson getGsonContext() {
        return ApiManager.getInstance().getGsonContext();
    }
}
