/*
 * Parcels a token together with an on/off switch. The Parcel constructor reads the string first
 * and then the flag byte, in the same order that writeToParcel writes them; changing one order
 * without the other would mix up the fields.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchPushDebugData implements ActionData {

    private String mToken;
    private boolean mTurnOn;

    public SwitchPushDebugData(Parcel in) {
        mToken = in.readString();
        // Only a byte equal to 1 reads as true; writeToParcel writes 1 or 0, so the flag survives
        // a round trip.
        mTurnOn = in.readByte() == 1; // 1 as TRUE
    }

    public SwitchPushDebugData(String token, boolean turnOn) {
        mToken = token;
        mTurnOn = turnOn;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isTurnOn() {
        return mTurnOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mToken);
        dest.writeByte((byte)(mTurnOn ? 1 : 0)); // The flag is stored as a single byte.
    }

    public static final Parcelable.Creator<SwitchPushDebugData> CREATOR = new Parcelable.Creator<SwitchPushDebugData>() {

        @Override
        public SwitchPushDebugData createFromParcel(Parcel source) {
            return new SwitchPushDebugData(source);
        }

        @Override
        public SwitchPushDebugData[] newArray(int size) {
            return new SwitchPushDebugData[size];
        }
    };
}
