/*
 * Pairs an Announce with an optional MessageData as the result of adding an announce, and moves
 * both across Android components as nested Parcelables.
 */
package com.quabemex.bbs.model.api.announces;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.MessageData;

public class AnnounceAddData implements ActionData {

    private Announce announce;
    private MessageData message;

    /* Parcelable methods  */

    public AnnounceAddData() {
    }

    public AnnounceAddData(Parcel in) {
        // Each object is read with its own type's class loader, in the same order writeToParcel
        // writes them: the announce first, then the message.
        announce = in.readParcelable(Announce.class.getClassLoader());
        message = in.readParcelable(MessageData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records each object's class so the reader can rebuild it; a null
        // field is written as null and read back as null.
        dest.writeParcelable(announce, flags);
        dest.writeParcelable(message, flags);
    }

    @SuppressWarnings("PublicField")
    public static final Parcelable.Creator<AnnounceAddData> CREATOR = new Creator<AnnounceAddData>() {

        @Override
        public AnnounceAddData createFromParcel(Parcel source) {
            return new AnnounceAddData(source);
        }

        @Override
        public AnnounceAddData[] newArray(int size) {
            return new AnnounceAddData[size];
        }
    };

    public Announce getAnnounce() {
        return announce;
    }

    public void setAnnounce(Announce announce) {
        this.announce = announce;
    }

    public MessageData getMessage() {
        return message;
    }

    public void setMessage(MessageData message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Puts a placeholder in place of each null part so the description never throws, and
        // places the message on a second line.
        return "#" + (announce != null ? announce.toString() : "announce == null") + "\n"
                + (message != null ? message.toString() : "message == null");
    }
}
