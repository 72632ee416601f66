/*
 * Options for a location list: a location key, a level and two flags. The parcel stores them as a
 * string, an int and two ints of 1 or 0. None of the three value constructors sets either flag to
 * true, so a true flag can only come from a parcel.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoListPropertiesData implements ActionData {
  private static final String TAG = "GeoListPropertiesData";

  private String mLocationKey;
  private int mLevel;
  private boolean mDelimeter;
  private boolean mLockCountry;

  public static final Parcelable.Creator<GeoListPropertiesData> CREATOR =
      new Parcelable.Creator<GeoListPropertiesData>() {
        @Override public GeoListPropertiesData createFromParcel(final Parcel source) {
          return new GeoListPropertiesData(source);
        }

        @Override public GeoListPropertiesData[] newArray(final int size) {
          return new GeoListPropertiesData[size];
        }
      };

  /**
   * Leaves the location key null and sets level 0 with both flags off.
   */
  public GeoListPropertiesData() {
    mLevel = 0;
    mDelimeter = false;
    mLockCountry = false;
  }

  public GeoListPropertiesData(final Parcel source) {
    mLocationKey = source.readString();
    mLevel = source.readInt();
    // Flags are stored as ints, and only 1 reads back as true.
    mDelimeter = source.readInt() == 1;
    mLockCountry = source.readInt() == 1;
  }

  /**
   * Level 0 with both flags off, the same as the no-argument form but with a key.
   */
  public GeoListPropertiesData(String locationKey) {
    mLocationKey = locationKey;
    mLevel = 0;
    mDelimeter = false;
    mLockCountry = false;
  }

  public GeoListPropertiesData(String locationKey, int level) {
    mLocationKey = locationKey;
    mLevel = level;
    mDelimeter = false;
    mLockCountry = false;
  }

  public String getLocationKey() {
    return mLocationKey;
  }

  public int getLevel() {
    return mLevel;
  }

  public boolean useDelimeter() {
    return mDelimeter;
  }

  public boolean lockCountry() {
    return mLockCountry;
  }

  /**
   * Field order here must stay in step with the parcel constructor: key, level, delimiter,
   * lock-country.
   */
  @Override public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(mLocationKey);
    dest.writeInt(mLevel);
    dest.writeInt(mDelimeter ? 1 : 0);
    dest.writeInt(mLockCountry ? 1 : 0);
  }

  @Override public int describeContents() {
    return 0;
  }
}
