/*
 * Carries a PurchaseDetails object through a Parcel by turning it into JSON. writeToParcel
 * serializes the details with the context from getGsonContext() and writes one string; the Parcel
 * constructor reads that string and deserializes it into a PurchaseDetails. Both sides must use a
 * context that maps the class the same way.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.billing.util.PurchaseDetails;
import com.quabemex.bbs.controller.actions.data.GsonCompatData;

public class PurchaseDetailsData extends GsonCompatData {

    /**
     * The Parcel holds only the JSON string, so only what the JSON mapping captures survives the
     * trip.
     */
    private PurchaseDetails mDetails;

    public static final Parcelable.Creator<PurchaseDetailsData> CREATOR =
            new Parcelable.Creator<PurchaseDetailsData>() {
                public PurchaseDetailsData createFromParcel(Parcel source) {
                    return new PurchaseDetailsData(source);
                }

                public PurchaseDetailsData[] newArray(int size) {
                    return new PurchaseDetailsData[size];
                }
            };

    public PurchaseDetailsData(PurchaseDetails details) {
        mDetails = details;
    }

    public PurchaseDetails getDetails() {
        return mDetails;
    }

    public PurchaseDetailsData(Parcel in) {
        String json = in.readString();
        mDetails = getGsonContext().fromJson(json, PurchaseDetails.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String json = getGsonContext().toJson(mDetails);
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
