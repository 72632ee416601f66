/*
 * Identifies a viewed push by its int id and a type alias string. The constructor takes the alias
 * first, but the parcel stores the id first.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PushViewedData implements ActionData {

  public static final Parcelable.Creator<PushViewedData> CREATOR =
      new Parcelable.Creator<PushViewedData>() {
        @Override public PushViewedData createFromParcel(Parcel source) {
          return new PushViewedData(source);
        }

        @Override public PushViewedData[] newArray(int size) {
          return new PushViewedData[size];
        }
      };
  private int mPushId;
  private String mPushTypeAlias;

  /**
   * Reads the int id and then the alias string, matching writeToParcel and not the argument order
   * of the other constructor.
   */
  public PushViewedData(Parcel source) {
    mPushId = source.readInt();
    mPushTypeAlias = source.readString();
  }

  public PushViewedData(String typeAlias, int pushId) {
    mPushTypeAlias = typeAlias;
    mPushId = pushId;
  }

  public String getPushTypeAlias() {
    return mPushTypeAlias;
  }

  public int getPushId() {
    return mPushId;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mPushId);
    dest.writeString(mPushTypeAlias);
  }
}
