/*
 * Parcelable action payload wrapping a list of complaints. writeToParcel stores the list with
 * writeList. The Parcel constructor restores it with readArrayList, using the Complaint class
 * loader so that each element can be recreated.
 */
package com.quabemex.bbs.model.api.complaints;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

import java.util.List;

public class ComplaintsData implements ActionData {

    public static final Parcelable.Creator<ComplaintsData> CREATOR
            = new Parcelable.Creator<ComplaintsData>() {
        public ComplaintsData createFromParcel(Parcel in) {
            return new ComplaintsData(in);
        }

        public ComplaintsData[] newArray(int size) {
            return new ComplaintsData[size];
        }
    };

    private List<Complaint> mComplaints;

    public ComplaintsData(List<Complaint> complaints) {
        mComplaints = complaints;
    }

    public ComplaintsData(Parcel in) {
        // The Complaint class loader lets the parcel resolve the stored Complaint elements, and
        // the restored list is an ArrayList.
        mComplaints = in.readArrayList(Complaint.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(mComplaints);
    }

    public List<Complaint> getComplaints() {
        return mComplaints;
    }
}
