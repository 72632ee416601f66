/*
 * A POST version of the generic method. The request object is serialized with the shared Gson
 * using its TypeToken, and each top-level key is copied into the parent's JSON body. URL
 * parameters and typed response parsing are inherited unchanged.
 */
package com.quabemex.bbs.controller.api.methods.generic;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericPostMethod<RequestModelClass, ResponseModelClass extends BaseResponseModel> extends GenericGetMethod<ResponseModelClass> {
    private static final String TAG = GenericPostMethod.class.getSimpleName();
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private RequestModelClass mMethodRequest;
    private TypeToken<RequestModelClass> mRequestToken;

    public GenericPostMethod(String methodName, RequestModelClass dataModel, TypeToken<RequestModelClass> requestToken, TypeToken<ResponseModelClass> responseToken) {
        super(methodName, responseToken);

        mMethodRequest = dataModel;
        mRequestToken = requestToken;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        JSONObject result = super.getPostJSONData();
        // A null parent body is replaced with an empty object, so the request keys always have
        // somewhere to go.
        if (result == null) result = new JSONObject();

        // With no request object, the body is only what the parent supplied.
        if (mMethodRequest == null) return result;

        try {
            JSONObject newJson = new JSONObject(getGsonContext().toJson(mMethodRequest, mRequestToken.getType()));
            if (newJson == null) return result;

            // Request keys overwrite matching parent keys: a parent body of {"a":1} with a request
            // of {"a":2,"b":3} gives {"a":2,"b":3}.
            Iterator<String> it = newJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                result.put(key , newJson.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.log(TAG, "Exception while build generic post body: ", true);
            sLogger.log(TAG, e.getMessage(), true);
        }


        return result;
    }
}
