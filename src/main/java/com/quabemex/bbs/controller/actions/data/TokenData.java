/*
 * Wraps a single token so it can pass through a Parcel, with CREATOR rebuilding it from the one
 * string that writeToParcel writes.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenData implements ActionData {

    public static final Parcelable.Creator<TokenData> CREATOR = new Parcelable.Creator<TokenData>() {

        public TokenData createFromParcel(Parcel source) {
            return new TokenData(source);
        }

        public TokenData[] newArray(int size) {
            return new TokenData[size];
        }
    };

    private String mToken;

    public TokenData(String token) {
        mToken = token;
    }

    /**
     * Must read exactly the fields that writeToParcel writes, in the same order.
     */
    public TokenData(Parcel in) {
        mToken = in.readString();
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mToken);
    }

    /**
     * A null or empty token gives "Empty Token Data"; otherwise the token is quoted, so "abc"
     * prints as Token 'abc'.
     */
    @Override
    public String toString() {
        String result = "Empty Token Data";
        if (mToken != null && !mToken.isEmpty()) {
            result = "Token '" + mToken + "'";
        }
        return result;
    }
}
