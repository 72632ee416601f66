/*
 * Holds one debug-mode flag, stored in a parcel as a single byte, 1 for on and 0 for off.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data class, which wraps Push debug mode status
 */
public class PushDebugStatusData implements ActionData {
  public static final Parcelable.Creator<PushDebugStatusData> CREATOR =
      new Parcelable.Creator<PushDebugStatusData>() {
        @Override public PushDebugStatusData createFromParcel(Parcel source) {
          return new PushDebugStatusData(source);
        }

        @Override public PushDebugStatusData[] newArray(int size) {
          return new PushDebugStatusData[size];
        }
      };

  private boolean mDebugMode;

  public PushDebugStatusData(boolean debugMode) {
    mDebugMode = debugMode;
  }

  public PushDebugStatusData(Parcel in) {
    // Only the byte 1 reads as true, and any other value reads as false.
    mDebugMode = in.readByte() == 1;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (mDebugMode ? 1 : 0));
  }

  public boolean isDebugMode() {
    return mDebugMode;
  }

  @Override public int describeContents() {
    return 0;
  }
}
