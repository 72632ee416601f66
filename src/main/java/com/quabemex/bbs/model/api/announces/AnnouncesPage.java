/*
 * Holds one page of announces together with the page size and the total feed size, and passes them
 * between Android components as a Parcelable.
 */
package com.quabemex.bbs.model.api.announces;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.actions.data.ActionData;

import java.util.List;

public class AnnouncesPage implements ActionData {

    private int mPageSize = 0;
    private int mFeedSize;

    private List<Announce> mAnnounces;

    public AnnouncesPage(List<Announce> announces, int feedSize, int pageSize) {
        mAnnounces = announces;
        mFeedSize = feedSize;
        mPageSize = pageSize;
    }

    public List<Announce> getAnnounces() {
        return mAnnounces;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getFeedSize() {
        return mFeedSize;
    }

    public boolean isEmpty() {
        // True for a null list as well as an empty one, so callers need no separate null check.
        return mAnnounces == null || mAnnounces.size() < 1;
    }

    @Override
    public String toString() {
        // Only a null list takes the Empty branch; an empty list prints as, for example, Announces
        // page 20/135, items inside: 0.
        return mAnnounces == null ?
                ("Empty Announces page " + mPageSize + "/" + mFeedSize)
                : ("Announces page " + mPageSize + "/" + mFeedSize + ", items inside: " + mAnnounces.size());
    }

    /* Parcelable methods */

    public AnnouncesPage(Parcel in) {
        mPageSize = in.readInt();
        mFeedSize = in.readInt();
        // readArrayList uses Announce's class loader to rebuild each Parcelable item that
        // writeList stored; the two ints come first, matching the write order.
        mAnnounces = in.readArrayList(Announce.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPageSize);
        dest.writeInt(mFeedSize);
        dest.writeList(mAnnounces);
    }

    @SuppressWarnings("PublicField")
    public static final Parcelable.Creator<AnnouncesPage> CREATOR = new Parcelable.Creator<AnnouncesPage>() {
        @Override
        public AnnouncesPage createFromParcel(Parcel in) {
            return new AnnouncesPage(in);
        }

        @Override
        public AnnouncesPage[] newArray(int size) {
            return new AnnouncesPage[size];
        }
    };
}
