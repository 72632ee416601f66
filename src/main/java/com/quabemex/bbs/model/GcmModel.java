/*
 * Holds in-memory Google Cloud Messaging state in one shared instance: the registration id,
 * whether it is associated with the server, and the results of the Play Services check, with save
 * handing persistence to BBSSettings.
 */
package com.quabemex.bbs.model;

import com.quabemex.bbs.controller.settings.BBSSettings;

public class GcmModel {
    private static final GcmModel sInstance = new GcmModel();
    /**
     * regId stays null until set, and every Play Services flag starts false, so nothing counts as
     * available before a check is recorded.
     */
    private String regId = null;
    private boolean tokenIsAssociated = false;
    private boolean playServicesSupportChecked = false;
    private boolean playServicesInstalled = false;
    private boolean playServicesCanBeInstalled = false;

    public static GcmModel getInstance() {
        return sInstance;
    }

    /**
     * @return token associated with server
     */
    public boolean getIsTokenAssociated() {
        return tokenIsAssociated;
    }

    public void setTokenIsAssociated(boolean tokenIsAssociated) {
        this.tokenIsAssociated = tokenIsAssociated;
    }

    /**
     * Check that Google Cloud Messages RegId acquired or not
     *
     * @return boolean checks that GcmId received from Google server
     */
    public boolean getIsRegIdAvailable() {
        // Both the check flag and the installed flag must be true before the id is even looked at;
        // a stored id with installed false still gives false, as does a null or empty id.
        if (!playServicesSupportChecked || !playServicesInstalled) {
            return false;
        }

        return regId != null && !regId.isEmpty();

    }

    /**
     * Get Google Cloud Messages registration Id (RegId)
     *
     * @return GCM RegId
     */
    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public boolean isPlayServicesCanBeInstalled() {
        return playServicesCanBeInstalled;
    }

    public void setPlayServicesCanBeInstalled(boolean playServicesCanBeInstalled) {
        this.playServicesCanBeInstalled = playServicesCanBeInstalled;
    }

    public boolean isPlayServicesSupportChecked() {
        return playServicesSupportChecked;
    }

    public void setPlayServicesSupportChecked(boolean playServicesSupportChecked) {
        this.playServicesSupportChecked = playServicesSupportChecked;
    }

    public boolean isPlayServicesInstalled() {
        return playServicesInstalled;
    }

    public void setPlayServicesInstalled(boolean playServicesInstalled) {
        this.playServicesInstalled = playServicesInstalled;
    }

    /**
     * saveGcmModel takes no arguments, so changes meant to be saved must be made on this instance
     * before calling it.
     */
    public void save() {
        BBSSettings.getInstance().saveGcmModel();
    }
}
