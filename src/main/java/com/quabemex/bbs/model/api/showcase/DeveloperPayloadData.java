package com.quabemex.bbs.model.api.showcase;

import android.os.Parcel;

import com.quabemex.bbs.model.api.BaseResponseDataGson;

/**
 * Response wrapper. Only developerPayloadId is declared here.
 */
public class DeveloperPayloadData extends BaseResponseDataGson {

    public String developerPayloadId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }



}
