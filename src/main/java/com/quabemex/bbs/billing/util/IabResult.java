package com.quabemex.bbs.billing.util;

/**
 * Result of a billing operation: the response code and a message. Code 0 is success; 1 and -1005
 * mean the user cancelled, 3 billing unavailable, 7 item already owned.
 */
public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
