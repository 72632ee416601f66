/*
 * A Field whose value object is a Boolean read from the inherited value, and whose parcel form is
 * exactly Field's, since it adds no state of its own.
 */
package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitcherField extends Field {

    private static final String TAG = "SelectorField";

    public static final Parcelable.Creator<SwitcherField> CREATOR = new Parcelable.Creator<SwitcherField>() {
        @Override
        public SwitcherField createFromParcel(Parcel source) {
            return new SwitcherField(source);
        }

        @Override
        public SwitcherField[] newArray(int size) {
            return new SwitcherField[size];
        }

    };


    public SwitcherField() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Reads only what Field wrote, which matches writeToParcel adding nothing after super.
     */
    public SwitcherField(Parcel in) {
        super(in);
    }

    @Override
    public Object getValueObject() {
        // Only the text "true", in any case, gives true; "TRUE" gives true, while "yes", "1" or ""
        // give false.
        return Boolean.valueOf(super.getValueObject().toString().toLowerCase());
    }
}
