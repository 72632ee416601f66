/*
 * Parcelable action payload for replying to an announce, bundling the announce, the form to fill
 * in and whether the reply requires payment. Fields are filled through setters after the
 * no-argument constructor, or restored by the Parcel constructor. The parcel layout is announce,
 * then form, then a payment byte, and reading must follow that same order.
 */
package com.quabemex.bbs.model.api.reply;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.FormBuilderData;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.model.api.announces.Announce;

public class ReplyAnnounceFormData implements ActionData {

    public static final Parcelable.Creator<ReplyAnnounceFormData> CREATOR
            = new Parcelable.Creator<ReplyAnnounceFormData>() {
        public ReplyAnnounceFormData createFromParcel(Parcel in) {
            return new ReplyAnnounceFormData(in);
        }

        public ReplyAnnounceFormData[] newArray(int size) {
            return new ReplyAnnounceFormData[size];
        }
    };

    private Announce announce;
    private boolean mRequiresPayment;

    private FormBuilder formBuilderData;

    /**
     * Leaves every field at its default until the setters run: a null announce, a null form and no
     * payment required.
     */
    public ReplyAnnounceFormData() {

    }

    public ReplyAnnounceFormData(Parcel in) {
        announce = in.readParcelable(Announce.class.getClassLoader());
        formBuilderData = in.readParcelable(FormBuilderData.class.getClassLoader());
        // The payment flag is stored as a single byte, 1 for true and 0 for false, so only a byte
        // of 1 restores true.
        mRequiresPayment = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(announce, flags);
        parcel.writeParcelable(formBuilderData, flags);
        parcel.writeByte((byte) (mRequiresPayment ? 1 : 0));
    }

    public FormBuilder getFormBuilderData() {
        return formBuilderData;
    }

    public void setFormBuilderData(FormBuilder requestForm) {
        this.formBuilderData = requestForm;
    }

    public Announce getAnnounce() {
        return announce;
    }

    public boolean isRequiresPayment() {
        return mRequiresPayment;
    }

    public void setRequiresPayment(boolean requiresPayment) {
        mRequiresPayment = requiresPayment;
    }

    public void setAnnounce(Announce announce) {
        this.announce = announce;
    }
}
