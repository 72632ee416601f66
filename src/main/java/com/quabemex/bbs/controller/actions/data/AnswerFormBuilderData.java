/*
 * Pairs an announce with the answer form built for it. Both objects write themselves into one
 * parcel, announce first and form second, and the parcel constructor reads them back in that same
 * order.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.model.api.announces.Announce;

/**
 * Announce and FormBuilder wrap
 */
public class AnswerFormBuilderData implements ActionData {

  private Announce mAnnounce;
  private FormBuilder mAnswerForm;


  public static final Parcelable.Creator<AnswerFormBuilderData> CREATOR = new Parcelable.Creator<AnswerFormBuilderData>() {
    @Override
    public AnswerFormBuilderData createFromParcel(final Parcel parcel) {
      return new AnswerFormBuilderData(parcel);
    }

    @Override
    public AnswerFormBuilderData[] newArray(final int size) {
      return new AnswerFormBuilderData[size];
    }
  };

  public AnswerFormBuilderData(final Announce announce, final FormBuilder answerForm) {
    mAnnounce = announce;
    mAnswerForm = answerForm;
  }

  public FormBuilder getAnswerForm() {
    return mAnswerForm;
  }

  public Announce getAnnounce() {
    return mAnnounce;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Announce goes first and the form second. Both must be non-null, since each one's
    // writeToParcel is called directly.
    mAnnounce.writeToParcel(dest, flags);
    mAnswerForm.writeToParcel(dest, flags);
  }

  public AnswerFormBuilderData(final Parcel parcel) {
    // Must mirror writeToParcel. Announce reads its part first, then FormBuilder reads from where
    // it stopped.
    mAnnounce = new Announce(parcel);
    mAnswerForm = new FormBuilder(parcel);
  }
}
