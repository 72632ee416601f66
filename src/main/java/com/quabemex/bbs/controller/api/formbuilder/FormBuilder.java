/*
 * Holds an ordered list of Blocks that make up a whole form, and forwards each FormNode operation
 * to them. extractFromJSON reads the "blocks" array, and packToJSON writes it back; the Parcel
 * constructor and writeToParcel carry the same list. To compare forms, getIsItCompatibleNode first
 * requires both forms to have the same set of block keys and then asks each block about its
 * same-keyed counterpart. mergeValues and mergeProperties pair only the blocks whose keys both
 * forms share. GetFilledJSON and getField look across all blocks to collect values or to find one
 * field by key.
 */
package com.quabemex.bbs.controller.api.formbuilder;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBuilder implements FormNode {

    private static final String TAG = "FormBuilder";

    public static class API_KEYS {
        public static final String KEY_BLOCKS = "blocks";
    }

    /**
     * Known field keys for looking up fields by name, for example with getField. PUSHES_QUANTITY
     * and SEARCH_FORM.FIELD_KEY_PUSHES both hold "quantity".
     */
    public static class TYPICAL_FIELDS {

        public static final String TEXT = "text";
        public static final String EMAIL = "email";
        public static final String PASSWORD = "password";
        public static final String BIRTHDAY = "birthday";
        public static final String CATEGORY = "category";
        public static final String CATEGORY_ID = "categoryId";
        public static final String PUSHES_QUANTITY = "quantity";

        public static class SEARCH_FORM {
            public static final String FIELD_KEY_IAM = "iAm";
            public static final String FIELD_KEY_LOOKINGFOR = "lookFor";
            public static final String FIELD_KEY_LOCATION = "location";
            public static final String FIELD_KEY_AGE = "age";
            public static final String FIELD_KEY_PUSHES = "quantity";
            public static final String FIELD_KEY_TARGET = "target";
        }

        public static class VIP {
            public static final String FIELD_KEY_VIP_STATUS = "make_vip";
        }
    }

    /**
     * Holds the blocks in JSON array order. It stays null until filled, and getIsEmpty treats null
     * and an empty list the same way.
     */
    private List<Block> mBlocks;

    public FormBuilder() {
    }

    @Override
    public void extractFromJSON(JSONObject jsonObject) throws JSONException {
        // The array is read before the old list is cleared, so a missing "blocks" key throws and
        // leaves the current blocks in place.
        JSONArray jsonBlocks = jsonObject.getJSONArray(API_KEYS.KEY_BLOCKS);
        if (mBlocks != null) {
            mBlocks.clear();
            mBlocks = null;
        }
        mBlocks = new ArrayList<Block>();
        QuabemexLogger.getInstance().log(TAG, "Blocks inside formbuilder: " + jsonBlocks.length());
        // A JSONException from any block propagates, leaving mBlocks holding only the blocks
        // parsed before it.
        for (int i = 0; i < jsonBlocks.length(); ++i) {
            Block block = new Block();
            block.extractFromJSON(jsonBlocks.getJSONObject(i));
            mBlocks.add(block);
        }
    }

    @Override
    public boolean getIsItCompatibleNode(FormNode newForm) {
        // An empty form is never compatible, not even with another empty form, whereas two empty
        // Blocks are compatible.
        if (getIsEmpty()) {
            return false;
        }
        if (!(newForm instanceof FormBuilder)) {
            return false;
        }
        QuabemexLogger.getInstance().log(TAG, "Compare blocks...");
        FormBuilder myNewForm = (FormBuilder) newForm;
        if (myNewForm.getIsEmpty()) {
            QuabemexLogger.getInstance().log(TAG, "New form is empty");
            return false;
        }

        // Strict matching returns null unless both forms have exactly the same set of block keys.
        HashMap<String, Block> associateBlocks = getAssociatedMap(myNewForm);
        if (associateBlocks == null) {
            return false;
        }
        // Each block is checked against its same-keyed block in the new form, and the first
        // refusal returns false.
        for (Block block : mBlocks) {
            Block newOne = associateBlocks.get(block.getFieldValue());
            if (!block.getIsItCompatibleNode(newOne)) {
                QuabemexLogger.getInstance().log(TAG, "Block '" + newOne.getFieldValue() + "' doesn't compatible with new one");
                return false;
            } else {
                QuabemexLogger.getInstance().log(TAG, "Block '" + newOne.getFieldValue() + "' it is compatible with new one");
            }
        }

        QuabemexLogger.getInstance().log(TAG, "All blocks are compatible with new ones");

        return true;
    }

    @Override
    public void mergeProperties(FormNode sourceNode) {
        if (!(sourceNode instanceof FormBuilder)) {
            return;
        }
        FormBuilder sourceForm = (FormBuilder) sourceNode;
        if (sourceForm.getIsEmpty() || getIsEmpty()) {
            return;
        }
        // Loose matching: only blocks whose keys appear in both forms receive properties, and the
        // others are left unchanged.
        HashMap<String, Block> associateBlocks = getAssociatedMap(sourceForm, false);
        if (associateBlocks == null) {
            return;
        }
        for (Block block : mBlocks) {
            if (associateBlocks.containsKey(block.getFieldValue())) {
                QuabemexLogger.getInstance().log(TAG, "Merge properties of block '" + block.getFieldValue() + "' from source Form");
                block.mergeProperties(associateBlocks.get(block.getFieldValue()));
            } else {
                QuabemexLogger.getInstance().log(TAG, "There is not associated block '" + block.getFieldValue() + "' in source Form");
            }
        }
    }

    @Override
    public void mergeValues(FormNode previousNode) {
        if (!(previousNode instanceof FormBuilder)) {
            return;
        }
        FormBuilder previousForm = (FormBuilder) previousNode;
        if (previousForm.getIsEmpty() || getIsEmpty()) {
            return;
        }
        // Blocks without a same-keyed block in the previous form keep their current values, and
        // Block.mergeValues does the same for individual fields.
        HashMap<String, Block> associateBlocks = getAssociatedMap(previousForm, false);
        if (associateBlocks == null) {
            return;
        }
        QuabemexLogger.getInstance().log(TAG, "Merge blocks...");
        for (Block block : mBlocks) {
            if (associateBlocks.containsKey(block.getFieldValue())) {
                QuabemexLogger.getInstance().log(TAG, "Merge block '" + block.getFieldValue() + "' from source Form");
                block.mergeValues(associateBlocks.get(block.getFieldValue()));
            } else {
                QuabemexLogger.getInstance().log(TAG, "There is not associated block '" + block.getFieldValue() + "' in source Form");
            }
        }
    }

    @Override
    public boolean replaceField(String fieldName, FormNode sourceNode) {
        if (mBlocks == null || mBlocks.size() < 1) {
            return false;
        }
        // Blocks are tried in order, and the first block that performs the replacement ends the
        // search, so later blocks with a field of the same key are left untouched.
        for (Block block : mBlocks) {
            if (block.replaceField(fieldName, sourceNode)) {
                return true;
            }
        }
        return false;
    }

    private HashMap<String, Block> getAssociatedMap(FormBuilder myNewForm) {
        return getAssociatedMap(myNewForm, true);
    }

    /**
     * true selects strict matching (same block key set); false selects loose matching (shared keys
     * only).
     */
    private HashMap<String, Block> getAssociatedMap(FormBuilder myNewForm, boolean strong) {
        if (strong) {
            return getStrongAssociation(myNewForm);
        } else {
            return getSoftAssociation(myNewForm);
        }
    }

    /**
     * Example: local block keys {a, b} and other keys {b, c} give {b → other form's b}. If no keys
     * are shared, the result is null.
     */
    private HashMap<String, Block> getSoftAssociation(FormBuilder myNewForm) {
        if (getIsEmpty() || myNewForm.getIsEmpty()) {
            return null;
        }
        HashMap<String, Block> localFieldsMap = new HashMap<String, Block>();
        for (int i = 0; i < mBlocks.size(); ++i) {
            Block block = mBlocks.get(i);
            localFieldsMap.put(block.getFieldValue(), block);
        }
        HashMap<String, Block> associatedMap = new HashMap<String, Block>();
        for (int i = 0; i < myNewForm.getBlocks().size(); ++i) {
            Block block = myNewForm.getBlocks().get(i);
            if (localFieldsMap.containsKey(block.getFieldValue())) {
                associatedMap.put(block.getFieldValue(), block);
            }
        }
        if (associatedMap.size() < 1) {
            return null;
        }

        return associatedMap;
    }

    /**
     * This method does not check for empty forms itself, so both block lists must be non-null.
     * getIsItCompatibleNode ensures this before calling it.
     */
    private HashMap<String, Block> getStrongAssociation(FormBuilder myNewForm) {
        if (mBlocks.size() != myNewForm.getBlocks().size()) {
            QuabemexLogger.getInstance().log(TAG, "Forms have different size of blocks collection");
            return null;
        }

        int blocksCount = mBlocks.size();
        String[] oldFieldsFromArray = new String[blocksCount];
        String[] newFieldsFromArray = new String[blocksCount];

        HashMap<String, Block> associatesFieldsMap = new HashMap<String, Block>();

        for (int i = 0; i < blocksCount; ++i) {
            oldFieldsFromArray[i] = mBlocks.get(i).getFieldValue();
            newFieldsFromArray[i] = myNewForm.getBlocks().get(i).getFieldValue();
            // The map is keyed by the new form's block keys, so callers look up their own block
            // key to find the counterpart.
            associatesFieldsMap.put(newFieldsFromArray[i], myNewForm.getBlocks().get(i));
        }
        // Sorting makes block order irrelevant. For example, [x, y] and [y, x] match, while [x, y]
        // and [x, z] do not.
        Arrays.sort(oldFieldsFromArray);
        Arrays.sort(newFieldsFromArray);
        boolean equals = Arrays.equals(oldFieldsFromArray, newFieldsFromArray);
        QuabemexLogger.getInstance().log(TAG, "Blocks collections are equal: " + equals);
        QuabemexLogger.getInstance().log(TAG, "Old one: " + Arrays.toString(oldFieldsFromArray));
        QuabemexLogger.getInstance().log(TAG, "New one: " + Arrays.toString(newFieldsFromArray));

        return equals ? associatesFieldsMap : null;
    }

    public void resetErrorState() {
        if (getIsEmpty()) {
            return;
        }
        for (Block block : mBlocks) {
            block.resetErrorState();
        }
    }


    @Override
    public JSONObject packToJSON() {
        JSONObject jsonObject = new JSONObject();
        // A form that was never filled packs to {} without "blocks", and extractFromJSON would
        // throw on that output.
        if (mBlocks == null) {
            return jsonObject;
        }
        try {
            JSONArray blocksArray = new JSONArray();
            for (Block block : mBlocks) {
                blocksArray.put(block.packToJSON());
            }

            jsonObject.put(API_KEYS.KEY_BLOCKS, blocksArray);
        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Packing form to the JSON...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return jsonObject;
    }

    /**
     * Nests each block's filled JSON under the block's key. For example, block B with fields x and
     * y gives {"B": {"x": ..., "y": ...}}.
     */
    public JSONObject GetFilledJSON() {
        JSONObject jsonObject = new JSONObject();
        for (Block block : mBlocks) {
            try {
                jsonObject.put(block.getFieldValue(), block.getFilledJSON());
            } catch (JSONException e) {
                e.printStackTrace();
                QuabemexLogger.getInstance().log(TAG, "Packing JSON Response...");
                QuabemexLogger.getInstance().log(TAG, e);
            }
        }

        return jsonObject;
    }

    public List<Block> getBlocks() {
        return mBlocks;
    }

    public FormBuilder(Parcel in) {
        // Reads the single list written by writeToParcel, using Block's class loader to rebuild
        // the Block objects.
        mBlocks = in.readArrayList(Block.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeList(mBlocks);
    }

    public static final Parcelable.Creator<FormBuilder> CREATOR
            = new Parcelable.Creator<FormBuilder>() {
        public FormBuilder createFromParcel(Parcel in) {
            return new FormBuilder(in);
        }

        public FormBuilder[] newArray(int size) {
            return new FormBuilder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getIsEmpty() {
        return mBlocks == null || mBlocks.size() < 1;
    }

    @Override
    public String toString() {
        if (getIsEmpty()) {
            return "FormBuilder without blocks";
        }

        String result = "Form:";
        for (Block block : mBlocks) {
            result = result.concat("\n").concat(block.toString());
        }

        return result;
    }

    /**
     * Returns the first field, in block order and then field order, whose key matches
     * case-insensitively. Empty blocks are skipped, and null is returned if nothing matches.
     */
    public Field getField(String fieldKey) {
        if (getIsEmpty()) {
            return null;
        }
        for (Block block : mBlocks) {
            if (block.getIsEmpty()) {
                continue;
            }
            for (Field field : block.getFields()) {
                if (field.getFieldValue().equalsIgnoreCase(fieldKey)) {
                    return field;
                }
            }
        }
        return null;
    }

}
