/*
 * Reply payload that adds a reply id and a pay-needed flag to the title and message of
 * MessageDataImpl. The parcel holds the parent's two strings first, then the id, then the flag as
 * an int.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AnnounceReplyData extends MessageDataImpl {
  private int mReplyId;
  private boolean mNeedToPay;

  public static final Parcelable.Creator<AnnounceReplyData> CREATOR =
      new Parcelable.Creator<AnnounceReplyData>() {
        @Override public AnnounceReplyData createFromParcel(final Parcel source) {
          return new AnnounceReplyData(source);
        }

        @Override public AnnounceReplyData[] newArray(final int size) {
          return new AnnounceReplyData[size];
        }
      };

  public AnnounceReplyData(String title, String message, int replyId, boolean needToPay) {
    super(title, message);
    mReplyId = replyId;
    mNeedToPay = needToPay;
  }

  /**
   * The superclass consumes the title and message first, so the reply id and flag are read from
   * where writeToParcel put them, after super's data.
   */
  public AnnounceReplyData(Parcel source) {
    super(source);
    mReplyId = source.readInt();
    // The flag is stored as 1 or 0, and any value other than 1 reads back as false.
    mNeedToPay = source.readInt() == 1;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(mReplyId);
    dest.writeInt(mNeedToPay ? 1 : 0);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Adds no separator after the parent text: title "Hi", message "Text" and reply id 5 give "Hi:
   * TextReply id: 5".
   */
  @Override public String toString() {
    return super.toString() + "Reply id: " + mReplyId;
  }

  public int getReplayId() {
    return mReplyId;
  }

  public boolean getNeedToPay() {
    return mNeedToPay;
  }
}
