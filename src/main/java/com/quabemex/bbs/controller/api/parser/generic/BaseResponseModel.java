package com.quabemex.bbs.controller.api.parser.generic;

import android.text.TextUtils;

/**
 * Common fields of a response read with Gson. A positive errorCode marks an error.
 */
public class BaseResponseModel {

    public int errorCode = -1;
    public String message;

    public BaseResponseModel() {
    }

    public boolean haveSuccessMessage() {
        return !TextUtils.isEmpty(message);
    }

}
