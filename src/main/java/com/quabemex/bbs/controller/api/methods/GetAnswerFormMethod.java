/*
 * Describes a GET request to "announce/answer" that loads the reply form for one announce, parsed
 * by ReplyAnnounceFormParser. The announce id is always sent as the URL var "id". The installation
 * id goes along as "installationId" only when the two-argument constructor was given a non-empty
 * value.
 */
package com.quabemex.bbs.controller.api.methods;

import android.text.TextUtils;

import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.ReplyAnnounceFormParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetAnswerFormMethod extends BaseApiMethod {

    private static final String TAG = "GetAnswerFormMethod";

    private String mId;
    private String mInstallId;

    public GetAnswerFormMethod(String id) {
        super();
        mId = id;
    }

    public GetAnswerFormMethod(String id, String installId) {
        this.mId = id;
        this.mInstallId = installId;
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        // Starts from the base class URL vars so that shared parameters are kept, and uses an
        // empty list when the base returns null.
        List<NameValuePair> vars = super.getUrlVars();
        if (vars == null) {
            vars = new ArrayList<NameValuePair>();
        }

        NameValuePair idVar = new BasicNameValuePair(
                API_KEYS.KEY_ANNOUNCE_ID, mId);
        vars.add(idVar);

        // TextUtils.isEmpty treats null and "" alike, so the one-argument constructor (mInstallId
        // stays null) never sends "installationId".
        if (!TextUtils.isEmpty(mInstallId)) {
            NameValuePair installIdVar = new BasicNameValuePair(
                    "installationId", mInstallId);
            vars.add(installIdVar);
        }
        return vars;

    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new ReplyAnnounceFormParser(jsonResponse);
    }

    @Override
    public String getMethod() {
        return "announce/answer";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    public static class API_KEYS {
        public static final String KEY_ANNOUNCE_ID = "id";
    }
}
