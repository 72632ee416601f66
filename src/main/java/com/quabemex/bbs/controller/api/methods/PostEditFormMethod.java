/*
 * POST request to "announce/edit/" that sends the parent's id and password body plus the first
 * filled form block. The block's field value is the key and its filled JSON the value. The reply
 * parser, EditAnnounceResponseParser, is inherited.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.formbuilder.Block;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditFormMethod extends GetEditFormMethod {

    private static final String TAG = "PostEditFormMethod";

    private FormBuilder mForm;

    public PostEditFormMethod(String id, String password, FormBuilder form) {
        super(id, password);
        this.mForm = form;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        // Starts from the parent's body, which holds "id" and "password".
        JSONObject postJSON = super.getPostJSONData();

        try {
            // Requires at least one block; only the first one is added to the body.
            Block firstBlock = mForm.getBlocks().get(0);
            postJSON.put(firstBlock.getFieldValue(),
                    firstBlock.getFilledJSON());

        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Paste Form to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        return postJSON;
    }

    @Override
    public String getMethod() {
        // Replaces the parent's "announce/editForm/" path, so this request edits rather than loads
        // the form.
        return "announce/edit/";
    }

}
