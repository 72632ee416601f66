/*
 * Carries an announce id and a token as two parcel strings, id first. The constructor also takes
 * the id first, matching the parcel order.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Announce id and token wrap
 */
public class ConfirmData implements ActionData {
  private String mToken;
  private String mAnnounceId;

  public static final Parcelable.Creator<ConfirmData> CREATOR =
      new Parcelable.Creator<ConfirmData>() {
        @Override public ConfirmData createFromParcel(final Parcel source) {
          return new ConfirmData(source);
        }

        @Override public ConfirmData[] newArray(final int size) {
          return new ConfirmData[size];
        }
      };

  public ConfirmData(String announceId, String token) {
    mAnnounceId = announceId;
    mToken = token;
  }

  /**
   * Reads the id and then the token, the order writeToParcel uses.
   */
  public ConfirmData(Parcel source) {
    mAnnounceId = source.readString();
    mToken = source.readString();
  }

  public String getToken() {
    return mToken;
  }

  public String getAnnounceId() {
    return mAnnounceId;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(mAnnounceId);
    dest.writeString(mToken);
  }

  /**
   * A null or empty value prints as "empty": id "42" and a null token give "Confirm data [id: 42,
   * token: empty]".
   */
  @Override public String toString() {
    return String.format("Confirm data [id: %s, token: %s]",
        (mAnnounceId == null || mAnnounceId.isEmpty()) ? "empty" : mAnnounceId,
        (mToken == null || mToken.isEmpty()) ? "empty" : mToken);
  }
}
