/*
 * Wraps a single form builder so it can travel as an action payload. Parceling is delegated
 * entirely to FormBuilder's own write and read.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;

/**
 * FormBuilder wrap
 */
public class FormBuilderData implements ActionData {
  private FormBuilder mFormBuilder;

  public static final Parcelable.Creator<FormBuilderData> CREATOR =
      new Parcelable.Creator<FormBuilderData>() {
        @Override public FormBuilderData createFromParcel(Parcel source) {
          return new FormBuilderData(source);
        }

        @Override public FormBuilderData[] newArray(int size) {
          return new FormBuilderData[size];
        }
      };

  public FormBuilderData(FormBuilder formBuilder) {
    mFormBuilder = formBuilder;
  }

  public FormBuilder getFormBuilder() {
    return mFormBuilder;
  }

  /**
   * The whole parcel content comes from FormBuilder, which reads what its writeToParcel wrote.
   */
  public FormBuilderData(Parcel source) {
    mFormBuilder = new FormBuilder(source);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Requires a non-null form builder, since its writeToParcel is called directly.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    mFormBuilder.writeToParcel(dest, flags);
  }


  /**
   * A null form gives the fixed empty text; otherwise the form's toString follows on a new line.
   */
  @Override public String toString() {
    if (mFormBuilder == null) {
      return "Empty FormBuilderData";
    } else {
      return "FormBuilderData wrapped: " + "\n" + mFormBuilder.toString();
    }
  }
}
