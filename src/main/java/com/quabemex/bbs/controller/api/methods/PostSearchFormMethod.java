/*
 * Turns the search-form request of GetSearchFormMethod into a POST. The filled form, offset and
 * limit travel in the JSON body, while the all-languages flag is added to the URL query. Both the
 * parent's URL variables and its JSON body are extended rather than replaced, so whatever
 * GetSearchFormMethod already supplies is still sent. The response is parsed as an announces feed.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.parser.AnnouncesFeedParser;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSearchFormMethod extends GetSearchFormMethod {

    private static final String TAG = "PostSearchFormMethod";

    private FormBuilder mSearchForm;

    private int mOffset = 0;
    private int mLimit = 10;
    private boolean mAllLang = true;

    public static class API_KEYS {

        public static final String KEY_REQ_TYPE = "reqType";
        public static final String KEY_REQ_TYPE_JSON = "json";

        //base: body JSON
        public static final String KEY_FORM_BUILDER = "search_form";
        public static final String KEY_OFFSET = "offset";
        public static final String KEY_LIMIT = "limit";

        public static final String KEY_ALL_LANG = "allLang";
    }

    public PostSearchFormMethod(FormBuilder searchForm, int offset, int limit, boolean allLang) {
        mSearchForm = searchForm;

        mOffset = offset;
        mLimit = limit;
        mAllLang = allLang;
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        List<NameValuePair> result = super.getUrlVars();


        // The flag goes into the URL query, not the JSON body, as the text true or false.
        result.add(new BasicNameValuePair(API_KEYS.KEY_ALL_LANG, String.valueOf(mAllLang)));

        return result;
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.POST;
    }

    @Override
    public JSONObject getPostJSONData() {
        JSONObject result = super.getPostJSONData();

        try {
            // The form contributes its filled JSON from GetFilledJSON, and offset and limit follow
            // as JSON numbers beside it.
            result.put(API_KEYS.KEY_FORM_BUILDER, mSearchForm.GetFilledJSON());


            result.put(API_KEYS.KEY_OFFSET, mOffset);
            result.put(API_KEYS.KEY_LIMIT, mLimit);
        } catch (JSONException e) {
            // Keys put before the failure stay in the body, and the partial body is still logged
            // and returned.
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Paste search Form to the post request...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        QuabemexLogger.getInstance().log(TAG, "Post json: " + result.toString());
        return result;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject responseObject) {
        // Overrides the parent's parser choice, so the response is handed to AnnouncesFeedParser.
        return new AnnouncesFeedParser(responseObject);
    }

}
