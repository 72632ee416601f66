/*
 * POST version of the answer request: it sends the inherited body plus the first filled form
 * block, the announce id as "id" and the installation id as "installationId". Only the announce id
 * is passed to the parent constructor. The installation id therefore goes in the body rather than
 * in the parent's URL vars.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.formbuilder.Block;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAnswerFormMethod extends GetAnswerFormMethod {

    /**
     * Hides the parent's API_KEYS inside this class.
     */
    public static class API_KEYS {
        public static final String KEY_FORM = "form";
    }

    private static final String TAG = "PostAnswerFormMethod";

    private String mAnnounceId;
    private FormBuilder mAnswerForm;
    /**
     * Separate from the parent's private installation id, which stays null here.
     */
    private String mInstallId;

    public PostAnswerFormMethod(String announceId, FormBuilder answerForm, String installId) {
        // The one-argument parent constructor leaves the parent's installation id null, so
        // getUrlVars adds only "id".
        super(announceId);
        this.mAnnounceId = announceId;
        this.mAnswerForm = answerForm;
        this.mInstallId = installId;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        JSONObject postJson = super.getPostJSONData();

        try {
            // Requires at least one block; only the first block is put into the body.
            Block firstBlock = mAnswerForm.getBlocks().get(0);
            postJson.put(firstBlock.getFieldValue(), firstBlock.getFilledJSON());
            postJson.put("id", mAnnounceId);
            // If mInstallId is null, org.json put removes the key, so "installationId" is left out
            // of the body.
            postJson.put("installationId", mInstallId);

        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Paste Form to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        QuabemexLogger.getInstance().log(TAG, "Post json: " + postJson.toString());
        return postJson;
    }
}
