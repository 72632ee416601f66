/*
 * Parcels one payload string. The Parcel constructor, which CREATOR calls, reads back the single
 * string that writeToParcel writes, so the two must change together if fields are added.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

public class DeveloperPayloadData implements ActionData {

    public static final Parcelable.Creator<DeveloperPayloadData> CREATOR =
            new Parcelable.Creator<DeveloperPayloadData>() {

                public DeveloperPayloadData createFromParcel(Parcel source) {
                    return new DeveloperPayloadData(source);
                }

                public DeveloperPayloadData[] newArray(int size) {
                    return new DeveloperPayloadData[size];
                }
            };

    /**
     * Stored as given, with no check; a null goes into the Parcel and comes back out as null.
     */
    private String mDeveloperPayload;

    public DeveloperPayloadData(String payload) {
        mDeveloperPayload = payload;
    }

    public String getPayload() {
        return mDeveloperPayload;
    }

    public DeveloperPayloadData(Parcel in) {
        mDeveloperPayload = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeveloperPayload);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
