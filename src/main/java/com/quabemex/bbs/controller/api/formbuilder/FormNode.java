/*
 * Common contract for the form tree, followed by both FormBuilder and Block: parse from JSON,
 * compare with a newer node, merge properties or values, pack back to JSON, and replace a field by
 * key.
 */
package com.quabemex.bbs.controller.api.formbuilder;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public interface FormNode extends Parcelable {
    public void extractFromJSON(JSONObject jsonObject) throws JSONException;

    public boolean getIsItCompatibleNode(FormNode newForm);

    public void mergeProperties(FormNode sourceNode);

    public void mergeValues(FormNode previousNode);

    public JSONObject packToJSON();

    public boolean replaceField(String fieldName, FormNode sourceNode);
}
