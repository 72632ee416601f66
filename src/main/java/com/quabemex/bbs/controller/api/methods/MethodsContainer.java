/*
 * Batches several API methods into one POST whose body holds a "sysRequestsContainer" array. The
 * array has one {uri, method, params} entry per method, in the order they were added. execute
 * calls the base execute, then gets a MethodsContainerParser. Response i goes back to method i
 * through parseResponse, so list order links each request to its reply. Methods must be added
 * before execute or getPostJSONData, or the first throws and the second returns null.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.exception.NetworkUnavailableException;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.MethodsContainerParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends several API methods in one request container.
 */
public class MethodsContainer extends BaseApiMethod {

    private static final String TAG = "MethodsContainer";

    /**
     * Created lazily by addMethod, so it is null until the first method is added. Duplicates are
     * kept, and each appears as its own entry.
     */
    private List<BaseApiMethod> mMethods;

    public void addMethod(BaseApiMethod method) {
        if (mMethods == null) {
            mMethods = new ArrayList<BaseApiMethod>();
        }
        QuabemexLogger.getInstance().log(TAG,
                "Add method: " + method.getClass().getSimpleName());
        mMethods.add(method);
    }

    /**
     * Returns the live list, which may be null when nothing was added.
     */
    public List<BaseApiMethod> getMethods() {
        return mMethods;
    }

    @Override
    public void execute(ApiManager apiManager)
            throws NetworkUnavailableException {

        // Throws IllegalArgumentException before any request is made when the container is empty.
        if (mMethods == null || mMethods.size() < 1) {
            throw new IllegalArgumentException(
                    "Container can not by empty. Add some methods.");
        }

        super.execute(apiManager);

        // With no response, none of the batched methods is parsed.
        if (mJSONResponse == null) {
            return;
        }

        // The cast holds because createParser always builds a MethodsContainerParser.
        MethodsContainerParser responseParser = (MethodsContainerParser) getResponseParser();

        for (int i = 0; i < mMethods.size(); i++) {
            BaseApiMethod method = mMethods.get(i);
            // Replies are matched by position. A null reply at index i leaves method i unparsed,
            // and the others still proceed.
            JSONObject response = responseParser.getResponse(i);
            if (response != null) {
                method.parseResponse(response);
            }
        }
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        // Builds the parser from the mJSONResponse field rather than the jsonResponse argument.
        return new MethodsContainerParser(mJSONResponse);
    }

    @Override
    public String getMethod() {
        // The container has an empty method path of its own; each member's path travels inside the
        // body as "uri".
        return "";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        // An empty container yields no body at all.
        if (mMethods == null || mMethods.size() < 1) {
            return null;
        }
        try {
            JSONObject container = new JSONObject();

            JSONArray methods = new JSONArray();

            for (BaseApiMethod method : mMethods) {
                methods.put(getMethodObject(method));
            }

            container.put(API_KEYS.KEY_REQUEST_CONTAINER, methods);

            return container;

        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Build request container...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        return null;
    }

    /**
     * Converts one method into the entry object sent inside the container. It is public and throws
     * JSONException to its caller.
     */
    public JSONObject getMethodObject(BaseApiMethod method)
            throws JSONException {
        JSONObject methodObject = new JSONObject();
        String url = method.getMethod();

        // Normalises the path to start and end with "/". For example "announce/search" becomes
        // "/announce/search/", and "announce/editForm/" only gains the leading slash.
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        if (!url.endsWith("/")) {
            url = url + "/";
        }

        methodObject.put(API_KEYS.KEY_URI, url);

        JSONObject paramsObject = null;
        // For GET, the method's URL vars become a flat params object. If a name repeats, the later
        // value replaces the earlier one.
        if (method.getType() == HTTP_TYPE.GET) {
            methodObject.put(API_KEYS.KEY_METHOD, "GET");

            List<NameValuePair> paramsList = method.getUrlVars();
            paramsObject = new JSONObject();
            // Collects all params from the url
            for (NameValuePair param : paramsList) {
                String key = param.getName();
                String value = param.getValue();
                paramsObject.put(key, value);
            }
        }

        // For POST, the method's own JSON body is used as params.
        if (method.getType() == HTTP_TYPE.POST) {
            methodObject.put(API_KEYS.KEY_METHOD, "POST");
            paramsObject = method.getPostJSONData();
        }

        // When params is null (a type other than GET or POST, or a null POST body), org.json put
        // removes the key, so the entry has no "params".
        methodObject.put(API_KEYS.KEY_PARAMS, paramsObject);

        return methodObject;
    }

    public static class API_KEYS {

        // Container
        public static final String KEY_REQUEST_CONTAINER = "sysRequestsContainer";

        // Request
        public static final String KEY_URI = "uri";
        public static final String KEY_METHOD = "method";
        public static final String KEY_PARAMS = "params";

    }
}
