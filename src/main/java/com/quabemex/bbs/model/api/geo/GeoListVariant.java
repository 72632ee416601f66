/*
 * Parcelable entry of a geographic list holding a key, a value, an optional display name and a
 * flag marking it as last. The parcel format is four fields in the order key, value, display name,
 * then the flag as an int. The Parcel constructor reads them back in that same order. getName
 * falls back to the value when no display name is set.
 */
package com.quabemex.bbs.model.api.geo;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoListVariant implements Parcelable {

    private static final String TAG = "GeoList";

    public static final Parcelable.Creator<GeoListVariant> CREATOR
            = new Parcelable.Creator<GeoListVariant>() {
        public GeoListVariant createFromParcel(Parcel in) {
            return new GeoListVariant(in);
        }

        public GeoListVariant[] newArray(int size) {
            return new GeoListVariant[size];
        }
    };

    private String mKey;
    private String mValue;
    private String mDisplayName;
    /**
     * Stored in a parcel as 1 for true and 0 for false, so any other int read back also counts as
     * false.
     */
    private boolean mLast;

    public GeoListVariant(final String key,
                          final String value,
                          final boolean isLast,
                          final String displayName) {

        mKey = key;
        mValue = value;
        mLast = isLast;
        mDisplayName = displayName;
    }

    public GeoListVariant(Parcel in) {
        mKey = in.readString();
        mValue = in.readString();
        mDisplayName = in.readString();
        mLast = in.readInt() == 1;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public String getName() {
        // Example: value "A" with a null display name yields "A"; an empty display name is
        // returned as is, because only null triggers the fallback.
        return mDisplayName == null ? mValue : mDisplayName;
    }

    public boolean getisLast() {
        return mLast;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mKey);
        parcel.writeString(mValue);
        parcel.writeString(mDisplayName);
        parcel.writeInt(mLast ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("GeoLocation '").append(getName()).append("' ");
        b.append("(").append(mKey).append(")").append("; ");
        b.append("isLast: ").append(mLast);

        return b.toString();
    }
}
