/*
 * Parcelable action payload describing a named geographic list and its selectable variants. The
 * name and the variant list go into a parcel in a fixed order, name first, and the Parcel
 * constructor rebuilds them in that order. isEmpty treats a missing list and an empty one alike,
 * and toString checks it before touching the first variant.
 */
package com.quabemex.bbs.model.api.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

import java.util.List;

public class GeoListData implements ActionData {

    public static final Parcelable.Creator<GeoListData> CREATOR
            = new Parcelable.Creator<GeoListData>() {
        public GeoListData createFromParcel(Parcel in) {
            return new GeoListData(in);
        }

        public GeoListData[] newArray(int size) {
            return new GeoListData[size];
        }
    };

    private String mName;
    private List<GeoListVariant> mVariants;

    public GeoListData(String name, List<GeoListVariant> variants) {
        mName = name;
        mVariants = variants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mName);
        parcel.writeList(mVariants);
    }

    /**
     * Reads the name and then the variants, mirroring writeToParcel; the GeoListVariant class
     * loader lets each list element be recreated.
     */
    public GeoListData(Parcel in) {
        mName = in.readString();
        mVariants = in.readArrayList(GeoListVariant.class.getClassLoader());
    }

    public String getName() {
        return mName;
    }

    public List<GeoListVariant> getVariants() {
        return mVariants;
    }

    public boolean isEmpty() {
        return mVariants == null || mVariants.size() == 0;
    }

    @Override
    public String toString() {
        // Guards the get(0) below, which would fail on a null or empty list.
        if (isEmpty()) {
            return "Empty GeoList";
        }

        StringBuilder b = new StringBuilder();

        b.append("GeoList '").append(mName).append("', ");
        b.append(mVariants.size()).append(" variants on board, ");
        b.append("first location").append(mVariants.get(0).toString());

        return b.toString();
    }
}
