package com.quabemex.bbs.controller.api.parser;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse a form whose fields with "maps" are mapped selectors, as the search and add-announce
 * forms send their "target" field.
 */
public class MappedFormParser extends BaseApiResponseParser {

	private static final String TAG = MappedFormParser.class.getSimpleName();

	public MappedFormParser(JSONObject json) {
		super(json);
		if(getFormBuilder() == null){
			return;
		}
		replaceMappedFields(getJSONOrNull(BaseApiResponseParser.API_KEYS.KEY_FORM_BUILDER));
	}

	/**
	 * Each field JSON in formBuilder.blocks[].fields[] that has "maps" is read again as a
	 * MappedSelectorField, which takes the place of the field of the same name.
	 */
	private void replaceMappedFields(JSONObject formJson){
		try {
			JSONArray blocks = formJson.getJSONArray(FormBuilder.API_KEYS.KEY_BLOCKS);
			for(int i = 0; i < blocks.length(); i++){
				JSONArray fields = blocks.getJSONObject(i).optJSONArray(API_KEYS.KEY_FIELDS);
				if(fields == null){
					continue;
				}
				for(int j = 0; j < fields.length(); j++){
					JSONObject fieldJson = fields.getJSONObject(j);
					if(!fieldJson.has(API_KEYS.KEY_MAPS)){
						continue;
					}
					MappedSelectorField field = new MappedSelectorField();
					field.extractFromJSON(fieldJson);
					getFormBuilder().replaceField(field.getFieldValue(), field);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			QuabemexLogger.getInstance().log(TAG, "Parse mapped fields...");
			QuabemexLogger.getInstance().log(TAG, e);
		}
	}

	static class API_KEYS{
		static final String KEY_FIELDS = "fields";
		static final String KEY_MAPS = "maps";
	}
}
