/*
 * POST version of the add-announce form request: it takes the inherited body and adds the filled
 * first block of a FormBuilder. The block's field value is the key and its filled JSON the value.
 * AnnounceItemParser reads the reply.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.formbuilder.Block;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.parser.AnnounceItemParser;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAddFormMethod extends GetAddAnnounceFormMethod {

    private static final String TAG = "PostAnswerFormMethod";
    private FormBuilder mCreateForm;

    public PostAddFormMethod(FormBuilder form) {
        super();
        this.mCreateForm = form;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        // Starts from the parent's body so that its fields are sent along with the form.
        JSONObject postJson = super.getPostJSONData();

        try {
            // Only the first block is sent. A form with no blocks throws from get(0), and that
            // exception is not caught here.
            Block firstBlock = mCreateForm.getBlocks().get(0);
            postJson.put(firstBlock.getFieldValue(),
                    firstBlock.getFilledJSON());

        } catch (JSONException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Paste Form to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }
        // Logs the full body, form contents included, before returning it.
        QuabemexLogger.getInstance().log(TAG, "Post json: " + postJson.toString());
        return postJson;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new AnnounceItemParser(jsonResponse);
    }
}
