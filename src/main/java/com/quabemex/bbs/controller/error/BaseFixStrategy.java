/*
 * Shared base for fix strategies: it holds the listener and error data passed at construction. Its
 * helpers report success or failure to the listener and do nothing when the listener is null.
 */
package com.quabemex.bbs.controller.error;

import com.quabemex.bbs.model.api.ApiErrorData;

public abstract class BaseFixStrategy implements BlockersController.FixStrategy {
    protected BlockersController.Listener mListener;
    protected ApiErrorData mData;

    public BaseFixStrategy(BlockersController.Listener listener, ApiErrorData fixData){
        mListener = listener;
        mData = fixData;
    }

    protected void callSuccess(){
        if (mListener != null) {
            mListener.onFixed();
        }
    }

    protected void callFail(){
        if (mListener != null) {
            mListener.onCancelled();
        }
    }
}
