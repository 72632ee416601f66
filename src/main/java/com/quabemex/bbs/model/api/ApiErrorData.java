/*
 * Carries an API error outcome: an ApiManager.ErrorCase plus an optional MessageData whose title
 * and text it passes through its own MessageData methods. It crosses Android component boundaries
 * as a Parcelable, with the case sent as its enum name and the message as a nested Parcelable.
 */
package com.quabemex.bbs.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.MessageData;
import com.quabemex.bbs.controller.api.ApiManager;

public class ApiErrorData implements MessageData {

    private ApiManager.ErrorCase mCase;
    /**
     * Null when built with the one-argument constructor, in which case getTitle and getMessage
     * return null.
     */
    private MessageData mMessage;

    public ApiErrorData(ApiManager.ErrorCase errorCase) {
        mCase = errorCase;
    }

    public ApiErrorData(ApiManager.ErrorCase errorCase, MessageData message) {
        mCase = errorCase;
        mMessage = message;
    }

    @Override
    public String getTitle() {
        return mMessage == null ? null : mMessage.getTitle();
    }

    @Override
    public String getMessage() {
        return mMessage == null ? null : mMessage.getMessage();
    }

    /**
     * Delegates to the case, so the ErrorCase value decides whether an error blocks, not the
     * message.
     */
    public boolean isBlocking() {
        return mCase.isBlocking();
    }

    public ApiManager.ErrorCase getCase() {
        return mCase;
    }

    /* Parcelable methods */

    protected ApiErrorData(Parcel in) {
        // Reads back the enum name that writeToParcel wrote, then the message, so the order here
        // must match the write order.
        mCase = ApiManager.ErrorCase.valueOf(in.readString());
        mMessage = in.readParcelable(MessageData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(String.valueOf(mCase));
        dest.writeParcelable(mMessage, flags);
    }

    public static final Parcelable.Creator<ApiErrorData> CREATOR = new Parcelable.Creator<ApiErrorData>() {
        @Override
        public ApiErrorData createFromParcel(Parcel in) {
            return new ApiErrorData(in);
        }

        @Override
        public ApiErrorData[] newArray(int size) {
            return new ApiErrorData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ApiErrorData [" + mCase + "]:" + mMessage;
    }
}
