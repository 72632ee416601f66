package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One selectable option of a SelectorField. Two variants are equal when their keys are equal.
 */
public class Variant implements Parcelable {

    private static final String TAG = "Variant";

    public static class API_KEYS {
        public static final String KEY_KEY_VALUE        = "key";
        public static final String KEY_PARENT_KEY_VALUE = "parentKey";
        public static final String KEY_NAME             = "name";
        public static final String KEY_SHORT_NAME       = "shortName";
        public static final String KEY_SELECTED         = "selected";
        public static final String KEY_FROM_USER        = "isFromUser";
    }

    /**
     * Key value
     */
    private String mKey;

    /**
     * Parent Key value
     */
    private String mParentKey;

    /**
     * Variant name
     */
    private String mName;

    /**
	 * Variant shorter form name
	 */
	private String mShortName;

    /**
     * Current selected state
     */
    private boolean mSelected = false;

    /**
     * Specified is this variant user edited or not
     */
    private boolean mIsFromUser = false;

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
		@Override
		public Variant createFromParcel(Parcel source) {
			return new Variant(source);
		}

		@Override
		public Variant[] newArray(int size) {
			return new Variant[size];
		}

	};

	public Variant() {

	}

    public Variant(Parcel in) {

        // Must match the write order in writeToParcel: key, parentKey, name, shortName, selected,
        // isFromUser.
        mKey            = in.readString();
        mParentKey      = in.readString();
        mName           = in.readString();
        mShortName      = in.readString();
        // Booleans are written as ints, with 1 meaning true.
        mSelected       = in.readInt() == 1;
        mIsFromUser     = in.readInt() == 1;
    }

    /**
     * Creates Variant object
     * @param key - key value
     * @param name - name value
     * @param selected - is default selected
     * @param isFromUser - is user edited
     */
    public Variant(String key, String name, boolean selected, boolean isFromUser) {
        // Parent key and short name stay null.
        mKey        = key;
        mName       = name;
        mSelected   = selected;
        mIsFromUser = isFromUser;
    }

    /**
     * Merge all properties but not value (previously selected)
     * @param other variant to take properties from
     */
    public void mergeProperties(Variant other) {

        // Both texts are overwritten, including with null. Key, parent key and selection are kept.
        setName(other.getName());
        setShortName(other.getShortName());
    }

    /**
     * Read Variant from JSONObject
     * @param object - json object
     */
    public void extractFromJSON(JSONObject object) throws JSONException {

        try {
            // optString gives "" when the key is absent, so a parsed variant never has a null key.
            mKey            = object.optString(API_KEYS.KEY_KEY_VALUE);
            mName           = object.optString(API_KEYS.KEY_NAME);
            mSelected       = object.optBoolean(API_KEYS.KEY_SELECTED, false);

            // An optional value that fails to parse is logged. Fields assigned before it keep
            // their values, and the exception does not reach the caller.
            if (object.has(API_KEYS.KEY_PARENT_KEY_VALUE))
                mParentKey = object.getString(API_KEYS.KEY_PARENT_KEY_VALUE);

            if (object.has(API_KEYS.KEY_SHORT_NAME))
                mShortName = object.getString(API_KEYS.KEY_SHORT_NAME);

            if (object.has(API_KEYS.KEY_FROM_USER))
                mIsFromUser = object.getBoolean(API_KEYS.KEY_FROM_USER);

        } catch (JSONException e) {

            QuabemexLogger.getInstance().log(TAG, e);

        }

    }

    /**
     * Build JSONObject from Variant
     * @return a JSONObject
     */
    public JSONObject packToJSON() {

        JSONObject jData = new JSONObject();

        try {
            jData.put(API_KEYS.KEY_KEY_VALUE    , mKey);
            jData.put(API_KEYS.KEY_NAME         , mName);
            jData.put(API_KEYS.KEY_SELECTED     , mSelected);
            jData.put(API_KEYS.KEY_FROM_USER    , mIsFromUser);

            // Omitted when null, so reading the JSON back leaves them null again.
            if (mParentKey != null)
                jData.put(API_KEYS.KEY_PARENT_KEY_VALUE , mParentKey);

            if (mShortName != null)
                jData.put(API_KEYS.KEY_SHORT_NAME , mShortName);

        } catch (JSONException e) {
            e.printStackTrace();

            QuabemexLogger.getInstance().log(TAG, "Packing to json...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return jData;
    }

	/**
	 * Gets parent key value
	 * @return (String)
	 */
    public String getParentKey() {
    	return mParentKey;
    }

	/**
	 * Gets key value
	 * @return (String)
	 */
    public String getKey() {
    	return mKey;
    }

	/**
	 * Sets name value
	 * @param value - text name value
	 */
    public void setName(String value) {
    	mName = value;
    }

	/**
	 * Gets name value
	 * @return (String)
	 */
    public String getName() {
    	return mName;
    }

	/**
	 * Sets shortName value
	 * @param value - text shortName value
	 */
	public void setShortName(String value) {
		mShortName = value;
	}

	/**
	 * Gets shortName value
	 * @return (String)
	 */
	public String getShortName() {
		return mShortName;
	}

	/**
	 * Gets shortName value if set otherwise gets name value
	 * @return (String)
	 */
	public String getShortestName() {
		// Falls back only on null, so an empty short name is returned as is.
		return mShortName == null ? mName : mShortName;
	}

    /**
     * Set selected value
     * @param value - value
     */
    public void setSelected(boolean value) {
        mSelected = value;
    }

	/**
	 * Gets is selected value
	 * @return (boolean)
	 */
    public boolean getIsSelected() {
    	return mSelected;
    }

    public boolean getIsFromUser() {
        return mIsFromUser;
    }

	//////////////////////////////////////////////////////
	/////////////////// PUBLIC METHODS ///////////////////
	//////////////////////////////////////////////////////

    /**
     * Check is some another variant a parent for this one
     * @param variant variant to be compared
     * @return <b>true</b> if it is a parent || <b>false</b> if not
     */
    public boolean isChildOf(Variant variant) {
        // Case-sensitive comparison of this parent key with the other variant's key.
        return variant != null && mParentKey != null
                && getParentKey().equals(variant.getKey());
    }

    ///////////////////////////////////////
    ////// Parcelable methods ////////////
    ///////////////////////////////////////

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mParentKey);
        dest.writeString(mName);
        dest.writeString(mShortName);

        dest.writeInt(mSelected ? 1 : 0);
        dest.writeInt(mIsFromUser ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

    /**
	 * Converts values inside Variant to plain String for debugging
	 */
	@Override
	public String toString() {

		return "### Variant '" + mName + "', key: " + mKey
                + (mParentKey != null ? " ("+mParentKey +"), " : ", ")
				+ (mSelected ? "selected" : "not selected");
	}

    @Override
    public boolean equals(Object o) {
        // Compares keys only, case-sensitive. Name, parent key and flags are ignored.
        return  !(o == null || !(o instanceof Variant))
                && ((Variant) o).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        // Keys only, as in equals.
        return getKey() != null ? getKey().hashCode() : 0;
    }
}
