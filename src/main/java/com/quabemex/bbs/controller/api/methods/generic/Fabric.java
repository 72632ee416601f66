/*
 * Keeps a single shared factory for the generic API methods. It builds a GET method from a method
 * path and a response TypeToken, or a POST method that also carries a request object and that
 * object's TypeToken. It holds no state of its own, and getInstance returns the eagerly created
 * instance.
 */
package com.quabemex.bbs.controller.api.methods.generic;

import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.controller.api.parser.generic.BaseResponseModel;

public class Fabric {
    private static final String TAG = Fabric.class.getSimpleName();

    private static final Fabric sInstance = new Fabric();

    public static Fabric getInstance(){
        return sInstance;
    }

    public <ResponseModel extends BaseResponseModel>
    GenericGetMethod<ResponseModel> buildGetMethod(String strMethod, TypeToken<ResponseModel> responseToken) {
        return new GenericGetMethod<ResponseModel>(strMethod, responseToken);
    }

    public <RequestModel, ResponseModel extends BaseResponseModel>
    GenericPostMethod<RequestModel, ResponseModel> buildPostMethod(String strMethod, RequestModel request, TypeToken<RequestModel> requestToken, TypeToken<ResponseModel> responseToken) {
        return new GenericPostMethod<RequestModel, ResponseModel>(strMethod, request, requestToken, responseToken);
    }




}
