/*
 * Pairs a form builder with an announce. In its parcel the form comes first and the announce
 * second, the reverse of AnswerFormBuilderData, so the two layouts are not interchangeable.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.model.api.announces.Announce;

/**
 * FormBuilder and Announce wrap
 */
public class EditAnnounceFormBuilderData implements ActionData {
  private FormBuilder mFormBuilder;
  private Announce mAnnounce;

  public static final Parcelable.Creator<EditAnnounceFormBuilderData> CREATOR =
      new Parcelable.Creator<EditAnnounceFormBuilderData>() {
        @Override public EditAnnounceFormBuilderData createFromParcel(Parcel source) {
          return new EditAnnounceFormBuilderData(source);
        }

        @Override public EditAnnounceFormBuilderData[] newArray(int size) {
          return new EditAnnounceFormBuilderData[size];
        }
      };

  public EditAnnounceFormBuilderData(FormBuilder formBuilder, Announce announce) {
    mFormBuilder = formBuilder;
    mAnnounce = announce;
  }

  /**
   * Form builder reads first, then Announce, mirroring writeToParcel. Swapping the two lines would
   * misread both objects.
   */
  public EditAnnounceFormBuilderData(Parcel source) {
    mFormBuilder = new FormBuilder(source);
    mAnnounce = new Announce(source);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Both fields must be set, because each one's writeToParcel is called directly.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    mFormBuilder.writeToParcel(dest, flags);
    mAnnounce.writeToParcel(dest, flags);
  }

  /**
   * Only a null form builder gives the short text. Otherwise the form's and the announce's
   * toString results are joined, each on its own line.
   */
  @Override public String toString() {
    if (mFormBuilder == null) {
      return "Empty EditAnnounceFormBuilderData";
    } else {
      return "EditAnnounceFormBuilderData wrapped: " + "\n" + mFormBuilder.toString() + "\n"
          + mAnnounce.toString();
    }
  }

  public Announce getAnnounce() {
    return mAnnounce;
  }

  public FormBuilder getFormBuilder() {
    return mFormBuilder;
  }
}
