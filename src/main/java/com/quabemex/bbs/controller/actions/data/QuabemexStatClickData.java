/*
 * Carries one token string through a Parcel so it can travel with an action, and gives it a
 * readable form for logs. CREATOR rebuilds an instance through the Parcel constructor, which must
 * read exactly what writeToParcel writes: one string.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QuabemexStatClickData implements ActionData {

    public static final Parcelable.Creator<QuabemexStatClickData> CREATOR =
            new Parcelable.Creator<QuabemexStatClickData>() {

        @Override
        public QuabemexStatClickData createFromParcel(Parcel source) {
            return new QuabemexStatClickData(source);
        }

        @Override
        public QuabemexStatClickData[] newArray(int size) {
            return new QuabemexStatClickData[size];
        }
    };

    /**
     * May be null; Parcel.writeString and readString carry a null across unchanged.
     */
    private String mToken;

    public QuabemexStatClickData(String token) {
        mToken = token;
    }

    /**
     * Reads the one string that writeToParcel writes, so any added field must be written and read
     * in the same order.
     */
    public QuabemexStatClickData(Parcel in) {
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
     * Null and empty tokens both print as "empty"; for example, token "abc" gives "QuabemexStatClick
     * data [token: abc]".
     */
    @Override
    public String toString() {
        return String.format("QuabemexStatClick data [token: %s]",
                (mToken != null && !mToken.isEmpty()) ? mToken : "empty");
    }
}
