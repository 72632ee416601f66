/*
 * Fetches the list of geo variants for the location described by GeoListPropertiesData and exposes
 * it as the command result. The properties object is handed straight to GetGeoListMethod. After a
 * successful call, the parser's variants become mOutputData and mSuccess is set.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;

import com.quabemex.bbs.controller.actions.data.ActionData;
import com.quabemex.bbs.controller.actions.data.GeoListPropertiesData;
import com.quabemex.bbs.controller.api.methods.GetGeoListMethod;
import com.quabemex.bbs.controller.api.parser.GeolistApiResponseParser;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public class GetGeoListCmd extends ApiRequestCommand {

    private static final String TAG = "GetGeoListCmd";

    private GeoListPropertiesData mProperties;

    private boolean mSuccess = false;

    public GetGeoListCmd(Handler answerHandler, int waitId, ActionData inputData) {
        super(answerHandler, waitId, inputData);

        if (!(inputData instanceof GeoListPropertiesData)) {
            throw new IllegalArgumentException("ActionData must be instance of " +
                    GeoListPropertiesData.class.getSimpleName());
        }
        mProperties = (GeoListPropertiesData) inputData;
    }

    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Execute command for def location: " +
                mProperties.getLocationKey());

        GetGeoListMethod method = new GetGeoListMethod(mProperties);

        if (!executeMethod(method)) {
            return;
        }

        // A parser of any other type, or a missing one, ends the command unsuccessfully instead of
        // failing on the cast below.
        if (!GeolistApiResponseParser.class.isInstance(method.getResponseParser())) {
            return;
        }

        GeolistApiResponseParser parser = (GeolistApiResponseParser) method.getResponseParser();

        // A null variants list counts as failure, while an empty non-null list is still returned
        // as success.
        if (parser.getVariants() == null) {
            return;
        }

        mOutputData = parser.getVariants();

        mSuccess = true;
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }
}
