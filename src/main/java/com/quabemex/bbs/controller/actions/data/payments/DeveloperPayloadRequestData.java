/*
 * Parcels a pair of strings, a SKU and a subject id, as one request. writeToParcel writes the SKU
 * and then the subject id, and the Parcel constructor reads them in that same order; because both
 * are plain strings, swapping the order on one side alone would silently exchange the values
 * instead of failing.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

public class DeveloperPayloadRequestData implements ActionData {

    public static final Parcelable.Creator<DeveloperPayloadRequestData> CREATOR =
            new Parcelable.Creator<DeveloperPayloadRequestData>() {

        public DeveloperPayloadRequestData createFromParcel(Parcel source) {
            return new DeveloperPayloadRequestData(source);
        }

        public DeveloperPayloadRequestData[] newArray(int size) {
            return new DeveloperPayloadRequestData[size];
        }
    };

    private String mSku;
    private String mSubjectId;

    /**
     * The second argument becomes the subject id; neither argument is checked for null.
     */
    public DeveloperPayloadRequestData(String sku, String subject) {
        mSku = sku;
        mSubjectId = subject;
    }

    public DeveloperPayloadRequestData(Parcel in) {
        mSku = in.readString();
        mSubjectId = in.readString();
    }

    public String getSku() {
        return mSku;
    }

    public String getSubjectId() {
        return mSubjectId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSku);
        dest.writeString(mSubjectId);
    }
}
