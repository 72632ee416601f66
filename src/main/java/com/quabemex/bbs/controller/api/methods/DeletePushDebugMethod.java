/*
 * Turns the parent push-debug call into a DELETE, sending the token as a "token" query parameter
 * after the base vars; getRequest() attaches bodies only to POST requests.
 */
package com.quabemex.bbs.controller.api.methods;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeletePushDebugMethod extends PostPushDebugMethod {
    private static final String TAG = DeletePushDebugMethod.class.getSimpleName();

    public DeletePushDebugMethod(String token) {
        super(token);
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        List<NameValuePair> nameValuePairs = super.getUrlVars();
        nameValuePairs.add(new BasicNameValuePair("token", mToken));
        return nameValuePairs;
    }
    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.DELETE;
    }
}
