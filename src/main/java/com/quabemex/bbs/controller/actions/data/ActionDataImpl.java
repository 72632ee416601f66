/*
 * Payload with no fields, for actions that need no data. Its parcel form is empty: nothing is
 * written and nothing is read back.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Empty {@link com.quabemex.bbs.controller.actions.data.ActionData} implementation
 */
public class ActionDataImpl implements ActionData {
  public static final Parcelable.Creator<ActionDataImpl> CREATOR =
      new Parcelable.Creator<ActionDataImpl>() {
        @Override public ActionDataImpl createFromParcel(Parcel source) {
          return new ActionDataImpl(source);
        }

        @Override public ActionDataImpl[] newArray(int size) {
          return new ActionDataImpl[size];
        }
      };

  public ActionDataImpl() {
  }

  /**
   * Reads nothing, which matches writeToParcel writing nothing, so the parcel position is left
   * unchanged for whatever follows.
   */
  public ActionDataImpl(Parcel source) {
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
  }
}
