/*
 * Parcelable value pairing a complaint id with its message text. CREATOR rebuilds instances
 * through the Parcel constructor, which reads the two strings in the same order that writeToParcel
 * writes them: id first, then message.
 */
package com.quabemex.bbs.model.api.complaints;

import android.os.Parcel;
import android.os.Parcelable;

public class Complaint implements Parcelable {

    public static final Parcelable.Creator<Complaint> CREATOR
            = new Parcelable.Creator<Complaint>() {
        public Complaint createFromParcel(Parcel in) {
            return new Complaint(in);
        }

        public Complaint[] newArray(int size) {
            return new Complaint[size];
        }
    };

    private String mId;
    private String mMessage;

    public Complaint(String id, String message) {
        mId = id;
        mMessage = message;
    }

    /**
     * The read order must match writeToParcel; swapping the two reads would silently exchange the
     * id and the message.
     */
    public Complaint(Parcel in) {
        mId = in.readString();
        mMessage = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mMessage);
    }
}
