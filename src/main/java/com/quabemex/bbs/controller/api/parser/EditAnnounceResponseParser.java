/*
 * Parses an announce like its parent, then parses "formBuilder" again, replacing the FormBuilder
 * the base constructor already built, even for error responses.
 */
package com.quabemex.bbs.controller.api.parser;

import org.json.JSONObject;

public class EditAnnounceResponseParser extends AnnounceItemParser {

	public EditAnnounceResponseParser(JSONObject json) {
		super(json);

		if(json.has(BaseApiResponseParser.API_KEYS.KEY_FORM_BUILDER)) {
			parseFormBuilder(getJSONOrNull(BaseApiResponseParser.API_KEYS.KEY_FORM_BUILDER));
		}
	}

}
