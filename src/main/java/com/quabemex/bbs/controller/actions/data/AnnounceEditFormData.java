/*
 * Payload for editing an announce that carries its id, status, password and form builder. It is
 * rebuilt from a parcel in the same field order it is written. The form builder writes its own
 * data after the three plain fields and reads it back the same way.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;

/**
 * Data class which wraps Form Builder json,
 * its announce id (id), announce status (status)
 * and password (password)
 */
public class AnnounceEditFormData implements ActionData {
  private String mId;
  /**
   * Both constructors assign the status, so this -1 is replaced on every path.
   */
  private int mStatus = -1;
  private String mPassword;
  private FormBuilder mFormBuilder;

  public static final Parcelable.Creator<AnnounceEditFormData> CREATOR =
      new Parcelable.Creator<AnnounceEditFormData>() {
        @Override public AnnounceEditFormData createFromParcel(final Parcel source) {
          return new AnnounceEditFormData(source);
        }

        @Override public AnnounceEditFormData[] newArray(final int size) {
          return new AnnounceEditFormData[size];
        }
      };

  public AnnounceEditFormData(String id, int status, String password, FormBuilder formBuilder) {
    mId = id;
    mStatus = status;
    mPassword = password;
    mFormBuilder = formBuilder;
  }

  /**
   * Reads id, status and password in the order writeToParcel wrote them, then hands the parcel to
   * FormBuilder to read the rest. Changing the order on one side alone would shift every later
   * value.
   */
  public AnnounceEditFormData(Parcel source) {
    mId = source.readString();
    mStatus = source.readInt();
    mPassword = source.readString();
    mFormBuilder = new FormBuilder(source);
  }

  public String getId() {
    return mId;
  }

  public String getPassword() {
    return mPassword;
  }

  public int getStatus() {
    return mStatus;
  }

  public FormBuilder getForm() {
    return mFormBuilder;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mId);
    dest.writeInt(mStatus);
    dest.writeString(mPassword);
    // The form builder must be set here, because its own writeToParcel is called on it directly.
    mFormBuilder.writeToParcel(dest, flags);
  }
}
