package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormNode;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form field whose value is picked from a list of variants. The selection lives in each
 * Variant's selected flag, and getValueObject reads only those flags once the list is set.
 */
public class SelectorField extends Field {

    private static final String TAG = "SelectorField";

    public static class API_KEYS {

        public static final String KEY_VARIANTS = "variants";
    }

    public static final Parcelable.Creator<SelectorField> CREATOR = new Parcelable.Creator<SelectorField>() {
        @Override
        public SelectorField createFromParcel(Parcel source) {
            return new SelectorField(source);
        }

        @Override
        public SelectorField[] newArray(int size) {
            return new SelectorField[size];
        }

    };

    public static final int MODE_SINGLESELECT = 1;
    public static final int MODE_MULTISELECT  = 2;

    /**
     * Not written to the parcel, so a field read back from a parcel always starts in
     * MODE_SINGLESELECT.
     */
    protected int mCurrSelectMode = MODE_SINGLESELECT;

    protected List<Variant> mVariants;

    public SelectorField() {
    }

    @SuppressWarnings("unchecked")
    public SelectorField(Parcel in) {

        super(in);
        // Must stay after super(in) and match the order in writeToParcel: the base fields first,
        // then the list.
        mVariants = in.readArrayList(Variant.class.getClassLoader());
    }

    /**
     * Read Field from JSONObject
     * @param object - json object
     */
    @Override
    public void extractFromJSON(JSONObject object) throws JSONException {

        super.extractFromJSON(object);

        // Reset before the key check, so a field parsed without "variants" has an empty list, not
        // null. setValue on that field then matches nothing and is ignored.
        mVariants = new ArrayList<>();

        if (!object.has(API_KEYS.KEY_VARIANTS))
            return;

        JSONArray variants = object.getJSONArray(API_KEYS.KEY_VARIANTS);
        for (int i = 0; i < variants.length(); i++) {
            Variant variant = new Variant();
            variant.extractFromJSON(variants.getJSONObject(i));

            mVariants.add(variant);
        }

    }

    /**
     * Build JSONObject from Field
     * @return a JSONObject
     */
    @Override
    public JSONObject packToJSON() {

        JSONObject jData = super.packToJSON();

        // A null list adds no "variants" key, while an empty list is written as an empty array.
        if (mVariants == null)
            return jData;

        JSONArray variants = new JSONArray();

        for (Variant variant : mVariants) {
            variants.put(variant.packToJSON());
        }

        try {
            jData.put(API_KEYS.KEY_VARIANTS, variants);
        } catch (JSONException e) {
            e.printStackTrace();

            QuabemexLogger.getInstance().log(TAG, "Packing to json...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return jData;
    }

    /**
     * Sets value directly if no variants for this field,
     * otherwise sets the key of the matching variant
     *
     * @param value - field value
     */
    @Override
    public void setValue(String value) {

        if (mVariants == null) {
            super.setValue(value);

            return;
        }

        // The match ignores case, and the variant's own key is stored. For example, "ABC" is
        // stored as "abc" if that is the variant's key. Selection flags are left unchanged.
        Variant variant = getVariant(value);

        if (variant == null){
            QuabemexLogger.getInstance().log(
                    TAG, "Unsupported value '" + value + "' in field '" + mFieldValue + "'"
            );

            return;
        }
        super.setValue(variant.getKey());
    }

    /**
     * Gets string value of selected variant
     *
     * @return string value
     */
    @Override
    public String getValue() {
        return getValueObject().toString();
    }

    /**
     * Gets object value of selected variant
     *
     * @return empty string, single key or JSONArray of keys
     */
    @Override
    public Object getValueObject() {
        // Example: nothing selected gives "". Only "a" selected gives "a". "a" and "b" selected
        // give a JSONArray, which getValue turns into ["a","b"]. Order follows mVariants.
        // Without a variant list the value set directly by setValue is returned.
        if (mVariants == null)
            return mValue != null ? mValue : "";

        List<String> simple = new ArrayList<>();

        for (Variant variant : mVariants)
            if (variant.getIsSelected())
                simple.add(variant.getKey());

        if (simple.size() == 0)
            return "";

        if (simple.size() == 1)
            return simple.get(0);

        JSONArray items = new JSONArray();

        for(String item : simple)
            items.put(item);

        return items;
    }

    /**
     * Selects variant depends on current select mode
     * @param variant variant to be selected
     */
    public void select(Variant variant) {
        switch (mCurrSelectMode) {
            case MODE_SINGLESELECT:
                singleSelect(variant);
                break;
            case MODE_MULTISELECT:
                multiSelect(variant);
                break;
            // Any other mode leaves the selection unchanged.
            default:
                break;
        }
    }

    /**
     * Selects variant without deselect others
     * @param variant variant to be selected
     */
    public void multiSelect(Variant variant) {

        // contains uses Variant.equals, which compares keys only.
        if (mVariants == null || mVariants.size() == 0 || !mVariants.contains(variant))
            return;

        variant.setSelected(true);
    }

    /**
     * Selects variant (if not already selected) and deselects others
     * @param variant variant to be selected
     */
    public void singleSelect(Variant variant) {

        if (mVariants == null || mVariants.size() == 0 || !mVariants.contains(variant))
            return;

        // Because equals compares keys, every variant sharing the given key ends up selected and
        // all others are cleared.
        for (Variant current : mVariants)
            current.setSelected(current.equals(variant));
    }

    /**
     * Deselect variant
     * @param variant variant to be deselected
     */
    public void deselect(Variant variant) {

        if (mVariants == null || mVariants.size() == 0 || !mVariants.contains(variant))
            return;

        variant.setSelected(false);
    }

    /**
     * Gets all variants for field
     * @return List
     */
    public List<Variant> getVariants() {
        return mVariants;
    }

    /**
     * Gets all variant that are children of given variant
     * @param variant parent variant
     * @return all child variants
     */
    public List<Variant> getVariants(Variant variant) {

        if (mVariants == null || mVariants.size() == 0 || !mVariants.contains(variant))
            return null;

        List<Variant> list = new ArrayList<>();

        for (Variant current : mVariants)
            if (current.isChildOf(variant))
                list.add(current);

        // Returns null, not an empty list, when the parent has no children.
        return list.size() == 0 ? null : list;
    }

    /**
     * Gets variant
     *
     * @param key - key value
     * @return Variant
     */
    public Variant getVariant(String key) {
        if (mVariants == null || mVariants.size() == 0)
            return null;

        for (Variant variant : mVariants) {

            // Case-insensitive, unlike Variant.equals and isChildOf, which are case-sensitive.
            if (variant.getKey().equalsIgnoreCase(key))
                return variant;
        }

        return null;
    }

    /**
     * Gets variant
     *
     * @param index - index
     * @return Variant
     */
    public Variant getVariant(int index) {
        if (mVariants == null || mVariants.size() == 0)
            return null;

        // On a non-empty list, an index out of range throws IndexOutOfBoundsException.
        return mVariants.get(index);
    }

    public Variant getSelectedVariant() {

        if (mVariants == null || mVariants.size() < 1)
            return null;

        // Returns the first selected variant in list order, even in multi-select mode.
        for (Variant variant : mVariants) {

            if (variant.getIsSelected())
                return variant;
        }


        return null;
    }

    /**
     * Determines is it compatible
     *
     * @param node - node
     * @return boolean
     */
    @Override
    public boolean getIsItCompatibleNode(FormNode node) {

        if (!super.getIsItCompatibleNode(node))
            return false;

        if (!(node instanceof SelectorField))
            return false;

        SelectorField nField = (SelectorField) node;

        // Two empty fields are compatible. An empty field and a non-empty one are not.
        if (nField.getIsEmpty() != getIsEmpty())
            return false;

        if (getIsEmpty())
            return true;

        // User-created variants on this side are left out before comparing. The other field's list
        // is compared whole.
        HashMap<String, Variant> map = getAssociatedMap(nField);

        if (map != null) {
            QuabemexLogger.getInstance().log(TAG, "All variants are compatible");
            return true;
        }

        return false;
    }

    /**
     * Merge properties (texts) but not values (previously user selected)
     *
     * @param node - node with new properties
     */
    @Override
    public void mergeProperties(FormNode node) {

        if (!(node instanceof SelectorField))
            return;

        // Base properties merge before the emptiness checks, so an empty field still takes them.
        super.mergeProperties(node);

        if (getIsEmpty())
            return;

        SelectorField new_field = (SelectorField) node;

        if (new_field.getIsEmpty() != this.getIsEmpty())
            return;

        HashMap<String, Variant> map = getAssociatedMap(new_field);

        // Variant texts merge only when both fields have the same set of keys.
        if (map == null)
            return;

        QuabemexLogger.getInstance().log(TAG, "Merge properties...");

        for (Variant variant : mVariants) {
            Variant related = map.get(variant.getKey());

            // User-created variants keep their own texts. Selection flags are never copied here.
            if (related != null && !variant.getIsFromUser())
                variant.mergeProperties(related);
        }

        QuabemexLogger.getInstance().log(TAG, "Field after: " + toString());
    }

    @Override
    public void mergeValues(FormNode node) {
        if (!(node instanceof SelectorField))
            return;

        SelectorField new_field = (SelectorField) node;

        // Only the other field's first selected variant is carried over, so with several selected
        // only one transfers.
        if (new_field.getIsEmpty() || new_field.getSelectedVariant() == null) {
            QuabemexLogger.getInstance().log(TAG, "New field is empty");

            return;
        }

        Variant newV = new_field.getSelectedVariant();

        if (getVariant(newV.getKey()) != null) {
            QuabemexLogger.getInstance().log(TAG, "Merge variant: " + newV);
            // Goes through select, so in single-select mode the other variants here are
            // deselected.
            select(getVariant(newV.getKey()));
        }
        else
            QuabemexLogger.getInstance().log(TAG, "No associated variant for '"
                    + newV + "' inside current collection"
            );
    }


    //////////////////////////////////////////
    /////////////// PRIVATE //////////////////
    //////////////////////////////////////////

    private HashMap<String, Variant> getAssociatedMap(SelectorField new_field) {
        List<Variant> variants = new ArrayList<>();

        for (Variant variant : mVariants)
            if (!variant.getIsFromUser())
                variants.add(variant);

        return associateVariants(variants, new_field.getVariants());
    }

    /**
     * Find out if two collections have same set of variants and if so - create
     * HashMap for association between them.
     *
     * Key is a variants key but value is a variant from NEW collection
     *
     * Current logic - find out if set of keys are equals
     *
     * @param currentList - current list
     * @param newList - new list
     * @return HashMap if they have same set of variants or NULL if not
     */
    protected HashMap<String, Variant> associateVariants(List<Variant> currentList, List<Variant> newList) {

        // Sizes are checked first, so newKeys can safely be sized by currentList.
        if (currentList.size() != newList.size())
            return null;

        String[] currentKeys = new String[currentList.size()];
        String[] newKeys = new String[currentList.size()];

        HashMap<String, Variant> map = new HashMap<>();

        for (int i = 0; i < currentKeys.length; i++) {
            currentKeys[i] = currentList.get(i).getKey();
            newKeys[i] = newList.get(i).getKey();

            // The map is keyed by the new list's keys. If a key repeats, the later variant wins.
            map.put(newKeys[i], newList.get(i));
        }

        // Sorting makes the comparison ignore order, but repeated keys still count. Example: [b,a]
        // matches [a,b], while [a,a] does not match [a,b].
        Arrays.sort(currentKeys);
        Arrays.sort(newKeys);

        boolean same = Arrays.equals(currentKeys, newKeys);

        QuabemexLogger.getInstance().log(TAG, "Variants collections are equal: " + same);
        QuabemexLogger.getInstance().log(TAG, "Old one: " + Arrays.toString(currentKeys));
        QuabemexLogger.getInstance().log(TAG, "New one: " + Arrays.toString(newKeys));

        if (same)
            return map;

        return null;
    }

    ///////////////////////////////////////
    ////// Parcelable methods /////////////
    ///////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must mirror the read order in SelectorField(Parcel).
        dest.writeList(mVariants);
    }

    public boolean getIsEmpty() {
        return mVariants == null || mVariants.size() < 1;
    }

    @Override
    public String toString() {

        if (mVariants == null || mVariants.size() == 0)
            return "## SelectorField '" + mName + "' without variants";

        String str = "## SelectorField '" + mName + "'; Variants:";

        for (Variant variant : mVariants)
            str = str.concat("\n").concat(variant.toString());

        return str;
    }
}
