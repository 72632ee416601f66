/*
 * Integer range field with bounds, a step and a chosen [from, to] pair, exchanged as a two-element
 * JSON array such as [10,50]. extractFromJSON reads the bounds, starts at the full range, then
 * takes the pair from the parent's value string when it parses; setValue parses the same way.
 * mergeProperties adopts another RangeField's bounds and clamps this pair into them, while
 * mergeValues adopts the other pair clamped into these bounds. getValue, getValueObject and
 * packToJSON build the value from the pair.
 */
package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormNode;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeField extends Field {
    private static final String TAG = "RangeField";

    public static class API_KEYS {
        public static final String KEY_MIN = "min";
        public static final String KEY_MAX = "max";
        public static final String KEY_STEP = "step";
        public static final String KEY_VALUE = "value";
    }

    private int mMinValue;
    private int mMaxValue;
    private int mStep;

    /**
     * The chosen pair; setValues stores it without clamping or checking that from is not above to.
     */
    private int mFromValue;
    private int mToValue;

    @Override
    public void extractFromJSON(JSONObject descriptionJSON) throws JSONException {
        super.extractFromJSON(descriptionJSON);

        // getInt throws when a key is missing or not numeric, so min, max and step are required.
        mMinValue = descriptionJSON.getInt(API_KEYS.KEY_MIN);
        mMaxValue = descriptionJSON.getInt(API_KEYS.KEY_MAX);
        mStep = descriptionJSON.getInt(API_KEYS.KEY_STEP);

        // The full range is the default, kept when the parent's value string does not parse as an
        // array.
        mFromValue = mMinValue;
        mToValue = mMaxValue;

        updateFromSuperValue();
    }

    @Override
    public JSONObject packToJSON() {
        JSONObject parentJSON = super.packToJSON();

        try {
            parentJSON.put(API_KEYS.KEY_MIN, mMinValue);
            parentJSON.put(API_KEYS.KEY_MAX, mMaxValue);
            parentJSON.put(API_KEYS.KEY_STEP, mStep);
            if (parentJSON.has(API_KEYS.KEY_VALUE)) parentJSON.remove(API_KEYS.KEY_VALUE);
            parentJSON.put(API_KEYS.KEY_VALUE, getValueObject());
        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Packing to json...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return parentJSON;
    }

    public void setValues (int from, int to) {
        mFromValue = from;
        mToValue = to;
    }

    public int getFromValue () {
        return mFromValue;
    }
    public int getToValue () {
        return mToValue;
    }

    public int getMinValue () {
        return mMinValue;
    }
    public int getMaxValue () {
        return mMaxValue;
    }
    public int getStepValue () {
        return mStep;
    }

    /**
     * Bounds and step come from the other field, then the pair is clamped into them: [5, 90] with
     * bounds 10..80 becomes [10, 80]. A node that is not a RangeField skips the parent merge too.
     */
    @Override
    public void mergeProperties(FormNode node) {
        if (RangeField.class.isInstance(node) == false) return;

        super.mergeProperties(node);

        RangeField rField = (RangeField) node;

        mStep = rField.getStepValue();
        mMinValue = rField.getMinValue();
        mMaxValue = rField.getMaxValue();

        // set current value inside of new range
        mFromValue = Math.max(mFromValue, mMinValue);
        mFromValue = Math.min(mFromValue, mMaxValue);
        mToValue = Math.min(mToValue, mMaxValue);
        mToValue = Math.max(mToValue, mMinValue);
    }

    /**
     * Takes the other field's pair clamped into this field's bounds: [0, 120] with bounds 10..100
     * becomes [10, 100].
     */
    @Override
    public void mergeValues(FormNode node) {
        if (RangeField.class.isInstance(node) == false) return;
        RangeField rField = (RangeField) node;

        QuabemexLogger.getInstance().log(TAG, "Merge value: ["+rField.getFromValue()+"; "+rField.getToValue()+"]");

        mFromValue = Math.max(rField.getFromValue(), mMinValue);
        mFromValue = Math.min(mFromValue, mMaxValue);
        mToValue = Math.min(rField.getToValue(), mMaxValue);
        mToValue = Math.max(mToValue, mMinValue);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        updateFromSuperValue();
    }

    /**
     * Parses the parent's mValue, such as "[10,50]", taking elements 0 and 1; on a JSONException
     * the failure is logged and anything read before it stays.
     */
    private void updateFromSuperValue () {
        try {

            JSONArray myValue = new JSONArray(mValue);
            mFromValue = myValue.getInt(0);
            mToValue = myValue.getInt(1);
        } catch (JSONException e) {
            QuabemexLogger.getInstance().log(TAG, "Reading value from super");
            QuabemexLogger.getInstance().log(TAG, e);
        }
    }

    /**
     * Built from the pair rather than mValue, so from 10 and to 50 give "[10,50]".
     */
    @Override
    public String getValue() {
        JSONArray valueArray = new JSONArray();
        valueArray.put(mFromValue);
        valueArray.put(mToValue);

        return valueArray.toString();
    }

    @Override
    public Object getValueObject() {
        JSONArray valueArray = new JSONArray();
        valueArray.put(mFromValue);
        valueArray.put(mToValue);

        return valueArray;
    }

    // parcellable reader constructor
    public RangeField (Parcel source) {
        // Reads bounds and step after the parent's data, in the order writeToParcel writes them.
        super(source);

        mMinValue = source.readInt();
        mMaxValue = source.readInt();
        mStep = source.readInt();
    }

    // empty constructor
    public RangeField () {super();}

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(mMinValue);
        dest.writeInt(mMaxValue);
        dest.writeInt(mStep);
    }

    public static final Parcelable.Creator<RangeField> CREATOR =
            new Parcelable.Creator<RangeField>() {
                @Override
                public RangeField createFromParcel(Parcel source) {
                    return new RangeField(source);
                }

                @Override
                public RangeField[] newArray(int size) {
                    return new RangeField[size];
                }
            };

    @Override
    public String toString() {
        return "## RangeField '"+mFieldValue+"'; Range: "+ mMinValue +"/"+ mMaxValue +" .. "+ mStep +"; value: "+ getValueObject();
    }
}
