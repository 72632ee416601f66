/*
 * Selector field whose choice list depends on the values of two other fields: each pair of values,
 * joined as "one&two", keys its own variant list in mVariantsMap. mapVariants builds that map from
 * JSON cases; extractFromJSON and the Parcel constructor restore it, and packToJSON and
 * writeToParcel write it out. mapValues switches the active case, storing its key in mCurrKey and
 * pointing mMatchedVariants and the base list mVariants at its list, carrying selections over by
 * variant key. getVariants, the select methods and getSelectedVariant use the active list and fall
 * back to SelectorField when no case is active.
 */
package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormNode;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappedSelectorField extends SelectorField {
    private static final String TAG = "MappedSelectorField";
    private static final QuabemexLogger sLog = QuabemexLogger.getInstance();

    /**
     * Joins the two values into a map key, so "red" and "XL" give "red&XL"; packMapsToJSON splits
     * at the first "&", so any later "&" stays in the second value.
     */
    public static final String KEYS_SEPARATOR = "&";

    private String mTargetFieldOne;
    private String mTargetFieldTwo;

    private String mCurrKey = "";
    private Map<String, List<Variant>> mVariantsMap;

    /**
     * Same list object as the active entry in mVariantsMap, so selections made through it stay in
     * the map and are packed with it.
     */
    private List<Variant> mMatchedVariants;

    public String getFieldOneValue() {
        return mTargetFieldOne;
    }
    public String getFieldTwoValue() {
        return mTargetFieldTwo;
    }

    public Map<String, List<Variant>> getMaps () {
        return mVariantsMap;
    }

    /**
     * Builds the same compound key as mapValues but leaves the active case unchanged; null input,
     * no map or an unknown pair give null, and the lookup is case-sensitive.
     */
    public List<Variant> getVariantsForCase (String fieldOneValue, String fieldTwoValue) {
        if (fieldOneValue == null || fieldTwoValue == null) return null;
        String currKey = fieldOneValue + KEYS_SEPARATOR + fieldTwoValue;

        if (mVariantsMap == null || !mVariantsMap.containsKey(currKey)) return null;

        return mVariantsMap.get(currKey);
    }

    /**
     * True only when both labels are non-empty and the map holds a case; mapVariants can leave an
     * empty map when every case is invalid, which counts as unmapped.
     */
    public boolean isMapped () {
        return (   mTargetFieldOne != null && mTargetFieldTwo != null
                   && mTargetFieldOne.length() > 0 && mTargetFieldTwo.length() > 0
                   && mVariantsMap != null && mVariantsMap.size() > 0);
    }

    /**
     * A mapped and an unmapped field never match and two unmapped fields defer to SelectorField;
     * two mapped fields also need labels equal ignoring case, the same case keys, and lists that
     * associateVariants can pair in each case.
     */
    @Override
    public boolean getIsItCompatibleNode(FormNode node) {
        if (!MappedSelectorField.class.isInstance(node)) return false;

        // simplify merge properties by first checking mandatory fields
        MappedSelectorField msField = (MappedSelectorField) node;
        if (isMapped() != msField.isMapped()) return false;
        if (!isMapped()) return super.getIsItCompatibleNode(node);

        // check variables (fields and target variants)
        if (mTargetFieldOne.equalsIgnoreCase(msField.getFieldOneValue()) == false
            || mTargetFieldTwo.equalsIgnoreCase(msField.getFieldTwoValue()) == false) return false;

        // Equal sizes plus every local key found remotely means both maps hold exactly the same
        // keys.
        if (msField.getMaps().size() != mVariantsMap.size()) return false;

        Map<String, List<Variant>> remoteMap = msField.getMaps();
        // check all maps
        for (Map.Entry<String, List<Variant>> currentEntry : mVariantsMap.entrySet()) {
            String key = currentEntry.getKey();

            if (!remoteMap.containsKey(key)) return false;

            // compare all variants in this map
            if (associateVariants(mVariantsMap.get(key), remoteMap.get(key)) == null) return false;
        }

        return super.getIsItCompatibleNode(node);
    }

    /**
     * For each case in both maps whose lists associateVariants can pair, every local variant
     * merges from the remote variant with its key; cases on one side only, or that fail to pair,
     * are left as they are. A node that is not a MappedSelectorField returns before the parent
     * merge.
     */
    @Override
    public void mergeProperties(FormNode node) {
        // check for compatibility
        // merge variants of current cases
        // call parent merge operation
        if (MappedSelectorField.class.isInstance(node) == false) return;

        MappedSelectorField msField = (MappedSelectorField) node;

        // An unmapped field has no cases to merge and takes the parent merge alone.
        if (mVariantsMap == null) {
            super.mergeProperties(node);
            return;
        }

        for (Map.Entry<String, List<Variant>> currentEntry : mVariantsMap.entrySet()) {
            String key = currentEntry.getKey();

            if (!msField.getMaps().containsKey(key)) continue;

            List<Variant> variants = mVariantsMap.get(key);
            // compare all variants in this map
            Map<String, Variant> matchedVariants = associateVariants(variants,
                            msField.getMaps().get(key));
            if (matchedVariants == null) continue;

            // merge properties in current map
            for (Variant var : variants) {
                Variant equivalentVariant = matchedVariants.get(var.getKey());

                if (equivalentVariant == null) continue;

                var.mergeProperties(equivalentVariant);
            }
        }

        super.mergeProperties(node);
    }

    @Override
    public void extractFromJSON(JSONObject restoreDataObject) throws JSONException {
        super.extractFromJSON(restoreDataObject);

        // mappedselect overridden type
        mInputTypeString = "mappedsingleselect";
        mInputType = getInputType(mInputTypeString);
        sLog.log(TAG, "Override type: '" + mInputTypeString + "', typed: " + mInputType);

        // A missing label arrives as an empty string rather than null and passes the check below,
        // but isMapped then treats the field as unmapped.
        String targetFieldOne = restoreDataObject.optString(KEYS.TARGET_FIELD_ONE);
        String targetFieldTwo = restoreDataObject.optString(KEYS.TARGET_FIELD_TWO);
        mCurrKey = restoreDataObject.optString(KEYS.CURRENT_KEY_VALUE, "");
        JSONArray maps = restoreDataObject.optJSONArray(KEYS.MAPS);

        if (maps == null || targetFieldOne == null || targetFieldTwo == null) {
            sLog.log(TAG, "Cannot map variants from json");
            return;
        }

        sLog.log(TAG, "Map variants for: " + targetFieldOne + "x" + targetFieldTwo);
        this.mapVariants(targetFieldOne, targetFieldTwo, maps);

        // Reactivates the saved case so getVariants returns its list; the base list mVariants is
        // not switched here.
        restoreFromKey();
    }

    /**
     * Mapping data is added only when the map is non-empty and both labels are set; on a
     * JSONException, properties put before the failure stay in the result.
     */
    @Override
    public JSONObject packToJSON() {
        // super pack json
        // + maps
        JSONObject resultJSON = super.packToJSON();

        if (mVariantsMap == null || mVariantsMap.size() < 1) return resultJSON;
        if (mTargetFieldOne == null || mTargetFieldTwo == null) return resultJSON;

        try {
            resultJSON.put(KEYS.TARGET_FIELD_ONE, mTargetFieldOne);
            resultJSON.put(KEYS.TARGET_FIELD_TWO, mTargetFieldTwo);
            if (mCurrKey != null)
                resultJSON.put(KEYS.CURRENT_KEY_VALUE, mCurrKey);
            resultJSON.put(KEYS.MAPS, packMapsToJSON());
        } catch (JSONException e) {
            e.printStackTrace();
            sLog.log(TAG, "Packing map to the JSON...", true);
            sLog.log(TAG, e);
        }

        return resultJSON;
    }

    /**
     * Inverse of mapVariants: with labels "color" and "size", key "red&XL" becomes
     * {"color":"red","size":"XL","targets":[...]}. Gives null for an empty map or when any case
     * fails to pack.
     */
    private JSONArray packMapsToJSON () {
        if (mVariantsMap == null || mVariantsMap.size() < 1) return null;

        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, List<Variant>>> iter = mVariantsMap.entrySet().iterator();

        Map.Entry<String, List<Variant>> entry;
        while(iter.hasNext()) {
            entry = iter.next();

            JSONObject caseObject = new JSONObject();
            JSONArray targets = new JSONArray();

            String compoundKey = entry.getKey();
            List<Variant> variants = entry.getValue();

            // Keys built by mapVariants contain the separator; a key without it would make
            // substring(0, -1) throw.
            String fieldOneValue = compoundKey.substring(0, compoundKey.indexOf(KEYS_SEPARATOR));
            String fieldTwoValue = compoundKey.substring(compoundKey.indexOf(KEYS_SEPARATOR) + KEYS_SEPARATOR.length(), compoundKey.length());

            try {
                for (Variant variant : variants) {
                    targets.put(variant.packToJSON());
                }

                caseObject.put(mTargetFieldOne, fieldOneValue);
                caseObject.put(mTargetFieldTwo, fieldTwoValue);
                caseObject.put(KEYS.TARGETS, targets);

                array.put(caseObject);
            } catch (JSONException e) {
                e.printStackTrace();
                sLog.log(TAG, "Packing map to JSONArray...", true);
                sLog.log(TAG, e);
                return null;
            }

        }

        return array;
    }


    private static final  class KEYS {
        private static final String TARGET_FIELD_ONE = "targetFieldOne";
        private static final String TARGET_FIELD_TWO = "targetFieldTwo";
        private static final String CURRENT_KEY_VALUE = "currentKey";
        private static final String MAPS = "maps";
        private static final String TARGETS = "targets";
    }

    /**
     * Create a mapped field with target fields and list of values tied to them
     */
    public void mapVariants (String targetFieldOneLabel, String targetFieldTwoLabel, JSONArray maps) {
        // Null or empty input returns before anything changes, keeping earlier labels and map;
        // otherwise both are replaced and the map rebuilt from scratch.
        if (maps == null || maps.length() < 1
                || targetFieldOneLabel == null || targetFieldTwoLabel == null) return;

        mTargetFieldOne = targetFieldOneLabel;
        mTargetFieldTwo = targetFieldTwoLabel;

        mVariantsMap = new HashMap<String, List<Variant>>();

        for (int i=0; i<maps.length(); i++) {
            JSONObject currentCaseObject = maps.optJSONObject(i);

            if (currentCaseObject == null) continue;

            // The null default lets a missing value be detected; a number or boolean is turned
            // into its string form.
            String fieldOneValue = currentCaseObject.optString(mTargetFieldOne, null);
            String fieldTwoValue = currentCaseObject.optString(mTargetFieldTwo, null);
            JSONArray targets = currentCaseObject.optJSONArray(KEYS.TARGETS);

            // Such a case is skipped, so the map can end smaller than the array, or empty.
            if (fieldOneValue == null || fieldTwoValue == null || targets == null) {
                sLog.log(TAG, "Invalid map: ", true);
                sLog.log(TAG, currentCaseObject.toString(), true);
                continue;
            }

            List<Variant> currentVariants = new ArrayList<Variant>();

            for (int targetId = 0; targetId < targets.length(); targetId++) {
                JSONObject targetObject = targets.optJSONObject(targetId);
                if (targetObject == null) {
                    continue;
                }

                currentVariants.add(
                        new Variant (
                                targetObject.optString("key"),
                                targetObject.optString("name"),
                                targetObject.optBoolean("selected", false),
                                false
                        )
                );
            }

            // A repeated value pair replaces the earlier case's list.
            String mapKey = fieldOneValue + KEYS_SEPARATOR + fieldTwoValue;
            mVariantsMap.put(mapKey, currentVariants);
        }
    }

    public MappedSelectorField() {
        super();
    }

    public MappedSelectorField (Parcel source) {
        // Reads in the order writeToParcel writes: both labels, current key, case count, then key
        // and list per case; a count below one leaves the map null.
        super(source);

        // mapped selector data
        mTargetFieldOne = source.readString();
        mTargetFieldTwo = source.readString();

        mCurrKey = source.readString();

        int mapSize = source.readInt();
        if (mapSize < 1) return;

        mVariantsMap = new HashMap<String, List<Variant>>(mapSize);
        for (int i=0; i<mapSize; i++) {
            // map variant
            String key = source.readString();
            ArrayList<Variant> variants = source.readArrayList(Variant.class.getClassLoader());

            mVariantsMap.put(key, variants);
        }

        if (mCurrKey != null) restoreFromKey();
    }
    @Override
    public void writeToParcel (Parcel dest, int flags) {
        // Must match the Parcel constructor's order; a null map is written as count 0 so the
        // reader stops there.
        super.writeToParcel(dest, flags);

        // mapped selector data
        dest.writeString(mTargetFieldOne);
        dest.writeString(mTargetFieldTwo);

        dest.writeString(mCurrKey);

        int mapSize = (mVariantsMap == null) ? 0 : mVariantsMap.size();
        dest.writeInt(mapSize);
        if (mapSize < 1) return;

        Iterator<Map.Entry<String, List<Variant>>> iter = mVariantsMap.entrySet().iterator();

        Map.Entry<String, List<Variant>> entry;
        while(iter.hasNext()) {
            entry = iter.next();

            dest.writeString(entry.getKey());
            dest.writeList(entry.getValue());
        }
    }

    public static final Parcelable.Creator<MappedSelectorField> CREATOR = new Parcelable.Creator<MappedSelectorField>() {
        @Override
        public MappedSelectorField createFromParcel(Parcel source) {
            return new MappedSelectorField(source);
        }

        @Override
        public MappedSelectorField[] newArray(int size) {
            return new MappedSelectorField[size];
        }
    };

    /**
     * Returns early when the new key equals mCurrKey ignoring case, there is no map, or no case
     * has exactly that key. Example: with "a" selected in case "red&XL", mapValues("blue", "XL")
     * clears "a" there and selects the variant keyed "a" in case "blue&XL", if it has one.
     */
    public void mapValues (String fieldOneValue, String fieldTwoValue) {
        String latestKey = fieldOneValue + KEYS_SEPARATOR + fieldTwoValue;

        if (mCurrKey != null && mCurrKey.length() > 0 && latestKey.equalsIgnoreCase(mCurrKey)) return;
        if (mVariantsMap == null || mVariantsMap.size() < 1) return;

        if (!mVariantsMap.containsKey(latestKey)) return;

        // check previous selections and mark them as selected in new map
        Map<String, Variant> selectedVariants = new HashMap<String, Variant>();
        // Clearing here leaves the old case's list, still held in the map, without a selection.
        if (mMatchedVariants != null && mMatchedVariants.size() > 0) {
            // filter selected variants and unselect them
            for (Variant var : mMatchedVariants) {
                if (var.getIsSelected())
                    selectedVariants.put(var.getKey(), var);

                // flush previous selection
                var.setSelected(false);
            }
        }

        // save selected variant if there is anything in base variants list
        Variant lastSelectedVariant = getSelectedVariant();
        // Only on the first switch, with no case active yet, is the base list's selection carried;
        // later switches collected the previous case's selections above.
        if (mMatchedVariants == null && lastSelectedVariant != null) {
            selectedVariants.put(lastSelectedVariant.getKey(), lastSelectedVariant);
        }

        // Parent code that reads mVariants then works on the active case.
        mCurrKey = latestKey;
        mMatchedVariants = mVariantsMap.get(mCurrKey);
        // replace base class list with new first level variables
        mVariants = mMatchedVariants;

        if (selectedVariants.size() < 1) return;
        // mark currently selected variants
        for (Variant var : mMatchedVariants) {
            if (selectedVariants.containsKey(var.getKey()))
                var.setSelected(true);
        }
    }

    /**
     * Sets only mMatchedVariants, not mVariants; a null key or one naming no case leaves the
     * current list unchanged.
     */
    private void restoreFromKey () {
        if (mVariantsMap == null || mVariantsMap.size() < 1) return;

        if (mCurrKey == null || !mVariantsMap.containsKey(mCurrKey)) return;

        mMatchedVariants = mVariantsMap.get(mCurrKey);
    }

    @Override
    public List<Variant> getVariants () {
        if (mMatchedVariants != null) return mMatchedVariants;
        return super.getVariants();
    }
    /**
     * Matches keys ignoring case in the active list; null when no case is active, without
     * consulting the parent.
     */
    @Override
    public Variant getVariant (String key) {
        if (mMatchedVariants == null || mMatchedVariants.size() < 1) return null;

        for (Variant var : mMatchedVariants) {
            if (var.getKey().equalsIgnoreCase(key)) return var;
        }

        return null;
    }
    /**
     * No bounds check, so an index outside the active list throws IndexOutOfBoundsException.
     */
    @Override
    public Variant getVariant (int index) {
        if (mMatchedVariants == null || mMatchedVariants.size() < 1) return null;

        return mMatchedVariants.get(index);
    }

    /**
     * Key of the selected variant, or "" when no case is active or nothing is selected; with no
     * selection in the active list, getSelectedVariant asks the parent.
     */
    @Override
    public Object getValueObject() {
        if (mMatchedVariants == null || mMatchedVariants.size() < 1) {
            return "";
        }

        Variant selectedVariant = getSelectedVariant();

        return (selectedVariant != null) ? selectedVariant.getKey() : "";
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    /**
     * A variant of the active list clears every other one in that list first; any other variant
     * goes to the parent.
     */
    @Override
    public void singleSelect(Variant var) {
        if (mMatchedVariants == null || !mMatchedVariants.contains(var)) {
            super.singleSelect(var);
            return;
        }

        for (Variant variant : mMatchedVariants) {
            variant.setSelected(false);
        }

        var.setSelected(true);
    }
    @Override
    public void multiSelect(Variant var) {
        if (mMatchedVariants == null || !mMatchedVariants.contains(var))
            super.multiSelect(var);
        else var.setSelected(true);
    }

    /**
     * First selected variant in list order; the parent is asked when no case is active or none is
     * selected.
     */
    @Override
    public Variant getSelectedVariant() {
        if (mMatchedVariants != null) {
           for (Variant var : mMatchedVariants) {
               if (var.getIsSelected())
                   return var;
           }
       }

        return super.getSelectedVariant();
    }

    @Override
    public String toString() {
        if (mVariantsMap == null || mVariantsMap.size() == 0)
            return "## MappedSelectorField '"+mName+"' without map";

        return "## MappedSelectorField '"+mName+"'; with map of " + mVariantsMap.size() + " cases";
    }

}
