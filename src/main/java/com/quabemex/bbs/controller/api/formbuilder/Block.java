/*
 * Models one named group of form fields that is parsed from JSON, serialized back to JSON, and
 * passed between Android components as a Parcelable. extractFromJSON builds the field list,
 * creating the Field subclass named by each entry's "inputType". When a form is reloaded, fields
 * are matched to another Block's fields by their key (getFieldValue). getIsItCompatibleNode uses
 * strict matching, which needs the same set of keys, and then checks every field pair. mergeValues
 * and mergeProperties use loose matching, which acts only on the keys both blocks share.
 * getFilledJSON flattens the current field values into a key-to-value object.
 */
package com.quabemex.bbs.controller.api.formbuilder;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Block implements FormNode {

    private static final String TAG = "Block";

    /**
     * JSON keys read by extractFromJSON and written by packToJSON. The value under "field" is the
     * block's key, which is used for matching and for output.
     */
    public static class API_KEYS {
        public static final String KEY_FIELD = "field";
        public static final String KEY_NAME = "name";
        public static final String KEY_VIP = "showVipStatus";
        public static final String KEY_FIELDS = "fields";
        public static final String KEY_DESCRIPTION = "desc";
    }

    /**
     * Block key: FormBuilder matches blocks by it and uses it as the property name in its filled
     * JSON.
     */
    private String mFieldValue;
    private String mName;
    private boolean mShowForVIP;
    /**
     * Holds the fields in JSON array order. It stays null until extractFromJSON or the Parcel
     * constructor fills it, and getIsEmpty treats null and an empty list the same way.
     */
    private List<Field> mFields;
    private String mDescription;


    public Block() {
    }

    @Override
    public void extractFromJSON(JSONObject jsonObject) throws JSONException {
        // These three keys are required, and getString/getBoolean throw JSONException if one is
        // missing, before the field list is touched.
        mFieldValue = jsonObject.getString(API_KEYS.KEY_FIELD);
        mName = jsonObject.getString(API_KEYS.KEY_NAME);
        mShowForVIP = jsonObject.getBoolean(API_KEYS.KEY_VIP);
        // Description is optional; if the key is absent, mDescription keeps whatever it held
        // before.
        if (jsonObject.has(API_KEYS.KEY_DESCRIPTION)) {
            mDescription = jsonObject.getString(API_KEYS.KEY_DESCRIPTION);
        }
        if (mFields != null) {
            mFields.clear();
            mFields = null;
        }
        // A fresh list on every call makes re-extraction replace the old fields instead of
        // appending to them.
        mFields = new ArrayList<Field>();
        JSONArray jsonFields = jsonObject.getJSONArray(API_KEYS.KEY_FIELDS);
        for (int i = 0; i < jsonFields.length(); ++i) {
            // "inputType" picks the Field subclass. Entries whose type is unknown or cannot be
            // instantiated are skipped, so mFields may end up shorter than the JSON array.
            String fieldType = jsonFields.getJSONObject(i).getString("inputType");
            Field field = getNewFieldInstance(fieldType);
            if (field != null) {
                field.extractFromJSON(jsonFields.getJSONObject(i));
                mFields.add(field);
            }
        }
    }

    @Override
    public boolean getIsItCompatibleNode(FormNode newNode) {
        if (!(newNode instanceof Block)) {
            return false;
        }
        QuabemexLogger.getInstance().log(TAG, "Compare fields...");
        Block myNewNode = (Block) newNode;
        // Two empty blocks count as compatible; an empty block and a non-empty one do not.
        if (myNewNode.getIsEmpty() != getIsEmpty()) {
            return false;
        } else {
            if (getIsEmpty()) {
                return true;
            }
        }
        // Strict matching returns null unless both blocks have exactly the same multiset of field
        // keys.
        HashMap<String, Field> associateFields = getAssociateMap(myNewNode);
        if (associateFields == null) {
            return false;
        }
        // Every field must accept its same-keyed counterpart, and the first refusal ends the check
        // with false.
        for (Field field : mFields) {
            Field newOne = associateFields.get(field.getFieldValue());
            if (!field.getIsItCompatibleNode(newOne)) {
                QuabemexLogger.getInstance().log(TAG, "Field '" + field.getFieldValue() + "' doesn't compatible with new one");
                return false;
            } else {
                QuabemexLogger.getInstance().log(TAG, "Field '" + field.getFieldValue() + "' it is compatible with new one");
            }
        }
        QuabemexLogger.getInstance().log(TAG, "All fields are compatible with new ones");
        return true;
    }

    @Override
    public void mergeValues(FormNode oldNode) {
        // An empty target block, or a source that is not a Block, leaves every value unchanged.
        if (getIsEmpty()) {
            return;
        }
        if (!(oldNode instanceof Block)) {
            return;
        }
        QuabemexLogger.getInstance().log(TAG, "Merge fields values...");
        Block myOldNode = (Block) oldNode;
        // Loose matching: only keys present in both blocks are merged, and fields that exist only
        // here keep their current values.
        HashMap<String, Field> associateFields = getAssociateMap(myOldNode, false);
        if (associateFields == null) {
            return;
        }
        for (Field field : mFields) {
            if (associateFields.containsKey(field.getFieldValue())) {
                QuabemexLogger.getInstance().log(TAG, "Merge value of field '" + field.getFieldValue() + "' from source Block");
                field.mergeValues(associateFields.get(field.getFieldValue()));
            } else {
                QuabemexLogger.getInstance().log(TAG, "There is not associated field '" + field.getFieldValue() + "' in source Block");
            }
        }
    }

    @Override
    public void mergeProperties(FormNode sourceNode) {
        if (getIsEmpty()) {
            return;
        }
        if (!(sourceNode instanceof Block)) {
            return;
        }
        QuabemexLogger.getInstance().log(TAG, "Merge fields properties...");
        Block sourceBlock = (Block) sourceNode;
        // Loose matching, as in mergeValues, but this copies field properties instead of entered
        // values.
        HashMap<String, Field> associateFields = getAssociateMap(sourceBlock, false);
        if (associateFields == null) {
            return;
        }
        QuabemexLogger.getInstance().log(TAG, "Merge properties...");

        for (Field field : mFields) {
            if (associateFields.containsKey(field.getFieldValue())) {
                QuabemexLogger.getInstance().log(TAG, "Merge properties of field '" + field.getFieldValue() + "' from source Block");
                field.mergeProperties(associateFields.get(field.getFieldValue()));
            } else {
                QuabemexLogger.getInstance().log(TAG, "There is not associated field '" + field.getFieldValue() + "' in source Block");
            }
        }
    }

    @Override
    public boolean replaceField(String fieldName, FormNode sourceNode) {
        // A block with no fields cannot hold the named field.
        if (mFields == null || mFields.size() < 1) {
            return false;
        }
        for (Field field : mFields) {
            // Keys are compared case-insensitively and only the first match is considered. If
            // sourceNode is not a Field, the loop breaks and false is returned without trying
            // later fields.
            if (field.getFieldValue().equalsIgnoreCase(fieldName)) {
                if (Field.class.isInstance(sourceNode)) {
                    Field newField = (Field) sourceNode;
                    // The new field takes the old one's position. Returning right after changing
                    // the list matters, because the for-each iterator would throw
                    // ConcurrentModificationException on its next step.
                    int index = mFields.indexOf(field);
                    mFields.remove(field);
                    mFields.add(index, newField);

                    return true;
                }
                break;
            }
        }
        return false;
    }

    private HashMap<String, Field> getAssociateMap(Block sourceBlock) {
        return getAssociateMap(sourceBlock, true);
    }

    /**
     * true selects strict matching (same key set); false selects loose matching (shared keys
     * only).
     */
    private HashMap<String, Field> getAssociateMap(Block sourceBlock, boolean strong) {
        if (strong) {
            return getStrongAssociation(sourceBlock);
        } else {
            return getSoftAssociation(sourceBlock);
        }
    }

    /**
     * Example: local keys [b, a] against source keys [a, b] both sort to [a, b], so the map {a, b}
     * pointing to the source's fields is returned. Against [a, c], the sorted arrays differ and
     * the result is null.
     */
    private HashMap<String, Field> getStrongAssociation(Block sourceBlock) {
        if (getIsEmpty() || sourceBlock.getIsEmpty()) {
            return null;
        }
        if (mFields.size() != sourceBlock.getFields().size()) {
            QuabemexLogger.getInstance().log(TAG, "Blocks have different sizes");
            return null;
        }

        int fieldsCount = mFields.size();
        String[] oldFieldsFromArray = new String[fieldsCount];
        String[] newFieldsFromArray = new String[fieldsCount];

        HashMap<String, Field> associatesFieldsMap = new HashMap<String, Field>();

        for (int i = 0; i < fieldsCount; ++i) {
            oldFieldsFromArray[i] = mFields.get(i).getFieldValue();
            newFieldsFromArray[i] = sourceBlock.getFields().get(i).getFieldValue();
            // The map is keyed by source field keys. If a key repeats, the later field replaces
            // the earlier one in the map.
            associatesFieldsMap.put(newFieldsFromArray[i], sourceBlock.getFields().get(i));
        }
        // Sorting makes the comparison ignore field order, so only the set of keys decides.
        Arrays.sort(oldFieldsFromArray);
        Arrays.sort(newFieldsFromArray);
        boolean equals = Arrays.equals(oldFieldsFromArray, newFieldsFromArray);
        QuabemexLogger.getInstance().log(TAG, "Fields collections are equal: " + equals);
        QuabemexLogger.getInstance().log(TAG, "Old one: " + Arrays.toString(oldFieldsFromArray));
        QuabemexLogger.getInstance().log(TAG, "New one: " + Arrays.toString(newFieldsFromArray));

        return equals ? associatesFieldsMap : null;
    }

    /**
     * Example: local keys {a, b} and source keys {b, c} give {b → source's b}. Source keys {c}
     * give null because nothing is shared.
     */
    private HashMap<String, Field> getSoftAssociation(Block sourceBlock) {
        if (getIsEmpty() || sourceBlock.getIsEmpty()) {
            return null;
        }
        HashMap<String, Field> localFieldsMap = new HashMap<String, Field>();
        for (int i = 0; i < mFields.size(); ++i) {
            Field field = mFields.get(i);
            localFieldsMap.put(field.getFieldValue(), field);
        }
        HashMap<String, Field> associatesFieldsMap = new HashMap<String, Field>();
        for (int i = 0; i < sourceBlock.getFields().size(); ++i) {
            Field field = sourceBlock.getFields().get(i);
            if (localFieldsMap.containsKey(field.getFieldValue())) {
                associatesFieldsMap.put(field.getFieldValue(), field);
            }
        }
        if (associatesFieldsMap.size() < 1) {
            return null;
        }

        return associatesFieldsMap;
    }

    @Override
    public JSONObject packToJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(API_KEYS.KEY_FIELD, mFieldValue);
            jsonObject.put(API_KEYS.KEY_NAME, mName);
            jsonObject.put(API_KEYS.KEY_VIP, mShowForVIP);
            // With org.json, putting a null value removes the key, so a block without a
            // description is written without "desc".
            jsonObject.put(API_KEYS.KEY_DESCRIPTION, mDescription);
            // If the block was never filled, "fields" is left out, and extractFromJSON would then
            // throw on this output because it requires that key.
            if (mFields != null) {
                JSONArray fieldsArray = new JSONArray();

                for (Field field : mFields) {
                    fieldsArray.put(field.packToJSON());
                }
                jsonObject.put(API_KEYS.KEY_FIELDS, fieldsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Produces a flat map from each field key to its current value. For example, fields x and y
     * give {"x": valueOfX, "y": valueOfY}, and a field whose put fails is logged and left out.
     */
    public JSONObject getFilledJSON() {
        JSONObject jsonObject = new JSONObject();
        for (Field field : mFields) {
            try {
                jsonObject.put(field.getFieldValue(), field.getValueObject());
            } catch (JSONException e) {
                e.printStackTrace();
                QuabemexLogger.getInstance().log(TAG, "Packing JSON Response...");
                QuabemexLogger.getInstance().log(TAG, e);
            }
        }

        return jsonObject;
    }

    public List<Field> getFields() {
        return mFields;
    }

    public boolean isForVIP() {
        return mShowForVIP;
    }

    public String getName() {
        return mName;
    }

    public String getFieldValue() {
        return mFieldValue;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Looks up the class for the input type in Field.FieldsFactory and creates it reflectively
     * through its public no-argument constructor.
     */
    protected Field getNewFieldInstance(String fieldType) {
        Class newFieldClass = Field.FieldsFactory.getFieldClass(fieldType);
        if (newFieldClass == null) {
            return null;
        }
        try {
            return (Field) newFieldClass.getConstructor().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, e);
        }

        // Every reflection failure falls through to null, which extractFromJSON treats the same as
        // an unknown type.
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(mFieldValue);
        out.writeString(mName);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(mShowForVIP ? 1 : 0);
        out.writeList(mFields);
        out.writeString(mDescription);
    }

    public Block(Parcel in) {
        mFieldValue = in.readString();
        mName = in.readString();
        mShowForVIP = in.readInt() == 1;
        // Field's class loader is passed so the Parcel can rebuild the Field subclasses stored in
        // the list.
        mFields = in.readArrayList(Field.class.getClassLoader());
        mDescription = in.readString();
    }

    public static final Parcelable.Creator<Block> CREATOR
            = new Parcelable.Creator<Block>() {
        public Block createFromParcel(Parcel in) {
            return new Block(in);
        }

        public Block[] newArray(int size) {
            return new Block[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getIsEmpty() {
        return mFields == null || mFields.size() < 1;
    }

    @Override
    public String toString() {
        if (getIsEmpty()) {
            return "Block without fields";
        }

        // Output is a header line followed by each field's toString on its own line.
        String result = "# Block '" + mFieldValue + "': ";
        for (Field field : mFields) {
            result = result.concat("\n").concat(field.toString());
        }
        return result;
    }

    public void resetErrorState() {
        if (getIsEmpty()) {
            return;
        }
        // Clears the error state field by field; an empty block has nothing to reset.
        for (Field field : mFields) {
            field.resetErrorState();
        }
    }
}
