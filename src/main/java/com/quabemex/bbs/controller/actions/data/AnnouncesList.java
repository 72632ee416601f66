/*
 * Wraps a list of AnnounceIdData for passing in a parcel. Emptiness covers both a null list and a
 * list with no items, and toString reports it.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AnnouncesList implements ActionData {

  private List<AnnounceIdData> mAnnounces;

  public AnnouncesList(List<AnnounceIdData> announces) {
    mAnnounces = announces;
  }

  public static final Parcelable.Creator<AnnouncesList> CREATOR =
      new Parcelable.Creator<AnnouncesList>() {
        @Override public AnnouncesList createFromParcel(Parcel source) {
          return new AnnouncesList(source);
        }

        @Override public AnnouncesList[] newArray(int size) {
          return new AnnouncesList[size];
        }
      };

  public AnnouncesList(final Parcel in) {
    // Passes AnnounceIdData's class loader so readArrayList can find the element class that
    // writeList recorded for each item and rebuild it through its CREATOR.
    mAnnounces = in.readArrayList(AnnounceIdData.class.getClassLoader());
  }

  public List<AnnounceIdData> getAnnounces() {
    return mAnnounces;
  }

  public boolean isEmpty() {
    // A null list and a zero-size list both count as empty, so callers need not check for null
    // first.
    return mAnnounces == null || mAnnounces.size() < 1;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeList(mAnnounces);
  }

  /**
   * A list of 3 items gives "List of 3 announces", and a null or empty list gives the fixed empty
   * text.
   */
  @Override public String toString() {
    if (isEmpty()) {
      return "Empty Announces list";
    } else {
      return "List of " + mAnnounces.size() + " announces";
    }
  }
}
