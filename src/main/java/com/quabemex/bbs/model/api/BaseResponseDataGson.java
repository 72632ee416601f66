/*
 * Carries the session id and auth flag shared by API responses; its parcel methods write no
 * fields.
 */
package com.quabemex.bbs.model.api;

import android.os.Parcel;

import com.quabemex.bbs.controller.actions.data.ActionData;

public class BaseResponseDataGson implements ActionData {

    public String sid;// (Session)
    public boolean isAuth = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
