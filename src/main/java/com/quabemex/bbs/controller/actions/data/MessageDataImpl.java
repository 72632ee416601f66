/*
 * Title-and-message payload, stored as two parcel strings in that order. AnnounceReplyData extends
 * it and writes its fields after these.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageDataImpl implements MessageData {

  private String mTitle;
  private String mMessage;

  public static final Parcelable.Creator<MessageDataImpl> CREATOR =
      new Parcelable.Creator<MessageDataImpl>() {
        @Override public MessageDataImpl createFromParcel(Parcel source) {
          return new MessageDataImpl(source);
        }

        @Override public MessageDataImpl[] newArray(int size) {
          return new MessageDataImpl[size];
        }
      };

  public MessageDataImpl(String title, String message) {
    mTitle = title;
    mMessage = message;
  }

  @Override public String getTitle() {
    return mTitle;
  }

  @Override public String getMessage() {
    return mMessage;
  }

  @Override public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(mTitle);
    dest.writeString(mMessage);
  }

  /**
   * Reads title then message. Subclasses call this first, so these two strings must stay at the
   * front of the parcel.
   */
  public MessageDataImpl(Parcel in) {
    mTitle = in.readString();
    mMessage = in.readString();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Title "Hi" and message "Text" give "Hi: Text". A null value prints as the word "null".
   */
  @Override public String toString() {
    return mTitle + ": " + mMessage;
  }
}
