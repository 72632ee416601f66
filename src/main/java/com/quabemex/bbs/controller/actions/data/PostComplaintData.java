/*
 * Complaint payload: an announce id plus a complaint id, built on AnnounceIdData. In the parcel
 * the parent's id and password strings come first and the complaint id follows.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PostComplaintData extends AnnounceIdData {
  private String mComplainId;

  public static final Parcelable.Creator<PostComplaintData> CREATOR =
      new Parcelable.Creator<PostComplaintData>() {
        @Override public PostComplaintData createFromParcel(final Parcel source) {
          return new PostComplaintData(source);
        }

        @Override public PostComplaintData[] newArray(final int size) {
          return new PostComplaintData[size];
        }
      };

  /**
   * Uses the id-only parent constructor, so the password is null but still takes a string slot in
   * the parcel.
   */
  public PostComplaintData(final String announceId, final String complainId) {
    super(announceId);
    mComplainId = complainId;
  }

  /**
   * The parent reads the announce id and password first, and only then is the complaint id read.
   */
  public PostComplaintData(final Parcel in) {
    super(in);
    mComplainId = in.readString();
  }

  public String getComplainId() {
    return mComplainId;
  }

  @Override public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(mComplainId);
  }
}
