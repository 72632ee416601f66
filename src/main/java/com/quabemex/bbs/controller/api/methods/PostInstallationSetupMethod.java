/*
 * POST request to "installation/setup" on top of BaseGsonApiMethod; it sets no request data of its
 * own.
 */
package com.quabemex.bbs.controller.api.methods;

public class PostInstallationSetupMethod extends BaseGsonApiMethod {

    private static final String TAG = "PostInstallationSetupMethod";

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public String getMethod() {
        return "installation/setup";
    }

}
