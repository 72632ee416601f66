/*
 * Payload holding an announce id and an optional password, written to a parcel as two strings.
 * PostComplaintData extends it and appends its own field after these two.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceIdData implements ActionData {
  private String mId;
  private String mPassword;

  public static final Parcelable.Creator<AnnounceIdData> CREATOR =
      new Parcelable.Creator<AnnounceIdData>() {
        @Override public AnnounceIdData createFromParcel(Parcel source) {
          return new AnnounceIdData(source);
        }

        @Override public AnnounceIdData[] newArray(int size) {
          return new AnnounceIdData[size];
        }
      };

  /**
   * The password stays null. It is still written as a string slot and read back as null, so the
   * parcel layout is the same for both constructors.
   */
  public AnnounceIdData(String id) {
    mId = id;
  }

  public AnnounceIdData(String id, String password) {
    mId = id;
    mPassword = password;
  }

  public String getId() {
    return mId;
  }

  public String getPassword() {
    return mPassword;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mId);
    dest.writeString(mPassword);
  }

  /**
   * Reads in writeToParcel order, id then password. Subclasses call this first and then read their
   * own fields.
   */
  public AnnounceIdData(Parcel in) {
    mId = in.readString();
    mPassword = in.readString();
  }
}
