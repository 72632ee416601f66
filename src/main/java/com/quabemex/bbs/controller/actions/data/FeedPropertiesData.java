/*
 * Paging settings for a feed: a limit and an offset, written as two ints in that order.
 * SearchPropertiesData extends it and appends its own fields after these.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedPropertiesData implements ActionData {
  /**
   * Every constructor assigns both fields, so these initial values of 10 and 0 are replaced on
   * every path.
   */
  private int mLimit = 10;
  private int mOffset = 0;

  public static final Parcelable.Creator<FeedPropertiesData> CREATOR =
      new Parcelable.Creator<FeedPropertiesData>() {
        @Override public FeedPropertiesData createFromParcel(final Parcel source) {
          return new FeedPropertiesData(source);
        }

        @Override public FeedPropertiesData[] newArray(final int size) {
          return new FeedPropertiesData[size];
        }
      };

  public FeedPropertiesData(int limit, int offset) {
    mLimit = limit;
    mOffset = offset;
  }

  /**
   * Delegates to (0, 0), so the limit ends as 0 and not the 10 from the field initializer.
   */
  public FeedPropertiesData() {
    this(0, 0);
  }

  public FeedPropertiesData(final Parcel source) {
    mLimit = source.readInt();
    mOffset = source.readInt();
  }

  public int getFeedOffset() {
    return mOffset;
  }

  public int getFeedLimit() {
    return mLimit;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Limit first, then offset. A subclass writes its fields after calling this, so this order fixes
   * where its data starts.
   */
  @Override public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(mLimit);
    dest.writeInt(mOffset);
  }

  /**
   * Offset 20 with limit 10 prints "Feed with offset, count limit: 20/10", with offset shown
   * before limit.
   */
  @Override public String toString() {
    return "Feed with offset, count limit: " + mOffset + "/" + mLimit;
  }
}
