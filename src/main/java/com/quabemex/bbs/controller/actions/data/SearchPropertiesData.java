/*
 * Search settings that add a search form and an all-languages flag to the feed limit and offset.
 * The parcel holds limit and offset first, then the form's own data, then the flag as one byte.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;

/**
 * Middleware class for filter wrap and FormBuilder wrap
 */
public class SearchPropertiesData extends FeedPropertiesData {

  private FormBuilder mSearchForm;
  private boolean mAllLang;

  public static final Parcelable.Creator<SearchPropertiesData> CREATOR =
      new Parcelable.Creator<SearchPropertiesData>() {
        @Override public SearchPropertiesData createFromParcel(final Parcel source) {
          return new SearchPropertiesData(source);
        }

        @Override public SearchPropertiesData[] newArray(final int size) {
          return new SearchPropertiesData[size];
        }
      };

  /**
   * Shorthand for the full constructor with the all-languages flag off.
   */
  public SearchPropertiesData(FormBuilder searchForm, int limit, int offset) {
    this(searchForm, limit, offset, false);
  }

  public SearchPropertiesData(FormBuilder searchForm, int limit, int offset, boolean allLang) {
    super(limit, offset);
    mSearchForm = searchForm;
    mAllLang = allLang;
  }

  public boolean isAllLang() {
    return mAllLang;
  }

  public FormBuilder getSearchForm() {
    return mSearchForm;
  }

  /**
   * The parent writes limit and offset first, then the form writes its data, then the flag. The
   * search form must be non-null, since its writeToParcel is called directly.
   */
  @Override public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    mSearchForm.writeToParcel(dest, flags);
    dest.writeByte((byte) (mAllLang ? 1 : 0));
  }

  /**
   * Mirrors writeToParcel: the parent reads limit and offset, FormBuilder reads its part, then one
   * byte where only 1 means true.
   */
  public SearchPropertiesData(Parcel in) {
    super(in);
    mSearchForm = new FormBuilder(in);
    mAllLang = in.readByte() == 1;
  }
}
