/*
 * Parcels a count of seconds left as a single int, written by writeToParcel and read back by the
 * Parcel constructor that CREATOR calls.
 */
package com.quabemex.bbs.controller.actions.data.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

public class PaymentPeriodData implements ActionData {

    /**
     * Both constructors overwrite the initial 0, so each instance holds the value passed in or
     * read from the Parcel; no range is enforced, so negative values pass through.
     */
    private int mSecondsLeft = 0;

    public static final Parcelable.Creator<PaymentPeriodData> CREATOR =
            new Parcelable.Creator<PaymentPeriodData>() {

                public PaymentPeriodData createFromParcel(Parcel source) {
                    return new PaymentPeriodData(source);
                }

                public PaymentPeriodData[] newArray(int size) {
                    return new PaymentPeriodData[size];
                }
            };

    public PaymentPeriodData(int secondsLeft) {
        mSecondsLeft = secondsLeft;
    }

    public PaymentPeriodData(Parcel in) {
        mSecondsLeft = in.readInt();
    }

    public int getSecondsLeft() {
        return mSecondsLeft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSecondsLeft);
    }
}
