/*
 * GET request to "geo_list" that turns a GeoListPropertiesData into four URL parameters: level,
 * location key, delimiter flag and country lock. GeolistApiResponseParser reads the reply. The
 * properties object is read only when getUrlVars runs, so it must be non-null by then.
 */
package com.quabemex.bbs.controller.api.methods;

import com.quabemex.bbs.controller.actions.data.GeoListPropertiesData;
import com.quabemex.bbs.controller.api.parser.BaseApiResponseParser;
import com.quabemex.bbs.controller.api.parser.GeolistApiResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetGeoListMethod extends BaseApiMethod {

    private static final String TAG = "GetGeoListMethod";

    private GeoListPropertiesData mProperties;

    /**
     * The properties object is kept by reference, and its values are read at each getUrlVars call
     * rather than here.
     */
    public GetGeoListMethod(GeoListPropertiesData properties) {
        this.mProperties = properties;
    }

    @Override
    protected List<NameValuePair> getUrlVars() {
        // Keeps any base class URL vars, using a new list if the base returns null.
        List<NameValuePair> vars = super.getUrlVars();
        if (vars == null) {
            vars = new ArrayList<NameValuePair>();
        }

        // Values that are not strings are sent in their String.valueOf text form, so a level of 2
        // becomes "2".
        NameValuePair level = new BasicNameValuePair(API_KEYS.KEY_LEVEL,
                String.valueOf(mProperties.getLevel()));
        NameValuePair location = new BasicNameValuePair(API_KEYS.KEY_LOCATION,
                mProperties.getLocationKey());
        NameValuePair delimeter = new BasicNameValuePair(
                API_KEYS.KEY_DELIMETER, String.valueOf(mProperties
                        .useDelimeter()));

        NameValuePair lockCountry = new BasicNameValuePair(
                API_KEYS.KEY_LOCK_COUNTRY, String.valueOf(mProperties
                        .lockCountry()));

        // Parameters are appended after the base vars in this order: level, location, delimeter,
        // lockCountry.
        vars.add(level);
        vars.add(location);
        vars.add(delimeter);
        vars.add(lockCountry);
        return vars;
    }

    @Override
    public String getMethod() {
        return "geo_list";
    }

    @Override
    public HTTP_TYPE getType() {
        return HTTP_TYPE.GET;
    }

    @Override
    protected BaseApiResponseParser createParser(JSONObject jsonResponse) {
        return new GeolistApiResponseParser(jsonResponse);
    }

    /**
     * These strings are the exact parameter names put into the URL, spelling included.
     */
    public static final class API_KEYS {

        public static final String KEY_LEVEL = "level";
        public static final String KEY_LOCATION = "location";
        public static final String KEY_DELIMETER = "delimeter";
        public static final String KEY_LOCK_COUNTRY = "lockCountry";
    }

}
