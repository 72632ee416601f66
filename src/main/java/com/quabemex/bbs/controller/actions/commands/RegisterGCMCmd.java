/*
 * Obtains a GCM registration id, reusing the one stored in GcmModel when present, then sends it
 * with the device id and current session to the session endpoint. If the response carries a
 * session id, the token is marked associated, the new session is stored in UserModel and both
 * models are saved. A SecurityException records in GcmModel that Play services are unavailable. An
 * IOException is only logged.
 */
package com.quabemex.bbs.controller.actions.commands;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.controller.DeviceInfoUtil;
import com.quabemex.bbs.controller.api.methods.GetSessionMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.GcmModel;
import com.quabemex.bbs.model.UserModel;

import java.io.IOException;

/**
 * Implement command for registering Google Cloud Messaging
 * <p/>
 * First call GCM API for get a registration token
 * Then using this token call api session get for push associating
 */
public class RegisterGCMCmd extends ApiRequestCommand {

    private static final String TAG = "RegisterGCMCmd";

    private boolean mSuccess = false;

    public RegisterGCMCmd(Handler handler, int cmdId) {
        super(handler, cmdId);
    }

    /**
     * get GCM registration ID & send to server
     */
    @Override
    protected void doAction() {
        QuabemexLogger.getInstance().log(TAG, "Executed...");

        try {
            // A stored non-empty id skips the network call to GCM, so re-running the command only
            // repeats the server association.
            String regid = GcmModel.getInstance().getRegId();
            if (regid == null || regid.isEmpty()) {
                QuabemexLogger.getInstance().log(TAG, " with sender id " + "YOUR_GCM_SENDER_ID");
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(BBSApplication.getInstance().getApplicationContext());
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                GcmModel.getInstance().setRegId(regid);
            } else {
                QuabemexLogger.getInstance().log(TAG, "Token already registered");
            }
            // Association is reset before every send, so the flag becomes true only after this
            // run's server call succeeds. A failed or unparsed response leaves it false in memory,
            // though it is not saved on those paths.
            GcmModel.getInstance().setTokenIsAssociated(false);


            QuabemexLogger.getInstance().log(TAG, "Device registered. Token: " + regid);

            // send token to server
            QuabemexLogger.getInstance().log(TAG, "Send registration token to the API");

            // The current session is sent along, and the session id in the response replaces it
            // below.
            GetSessionMethod apiMethod = new GetSessionMethod(regid, DeviceInfoUtil.getInstance().getDeviceId(), UserModel.getInstance().getSession());
            if (!executeMethod(apiMethod)) {
                QuabemexLogger.getInstance().log(TAG, "Send failed", true);
            } else {
                // A request that executes but returns no session id still counts as a failure and
                // leaves both models unsaved.
                if (!apiMethod.getIsSessionIdAvailable()) {
                    QuabemexLogger.getInstance().log(TAG, "Method failed, sid doesn't available", true);
                } else {
                    QuabemexLogger.getInstance().log(TAG, "Sid available, update Gcm Model");

                    QuabemexLogger.getInstance().log(TAG, "Set token is associated to true");

                    mSuccess = true;

                    // The flag and session are updated before the saves, so the persisted state
                    // includes both changes.
                    GcmModel.getInstance().setTokenIsAssociated(true);
                    UserModel.getInstance().setSession(apiMethod.getResponseParser().getSessionId());

                    GcmModel.getInstance().save();
                    UserModel.getInstance().save();
                }
            }
        } catch (SecurityException ex) {
            // Treats a SecurityException from the GCM calls as missing Play services: the support
            // check is marked done, and install and installability are both set false. Then
            // GcmModel is saved so the result persists.
            Log.e(TAG, "Registering GCM...", ex);
            ex.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Registering GCM...");
            QuabemexLogger.getInstance().log(TAG, ex);

            mSuccess = false;
            GcmModel.getInstance().setPlayServicesSupportChecked(true);
            GcmModel.getInstance().setPlayServicesCanBeInstalled(false);
            GcmModel.getInstance().setPlayServicesInstalled(false);
            GcmModel.getInstance().save();
        } catch (IOException ex) {
            // A network or registration IO error leaves mSuccess false and changes no model state
            // beyond the earlier association reset.
            Log.e(TAG, "Registering GCM...", ex);
            ex.printStackTrace();

            QuabemexLogger.getInstance().log(TAG, "Registering GCM...");
            QuabemexLogger.getInstance().log(TAG, ex);
        }
    }

    @Override
    public boolean getSuccessful() {
        return mSuccess;
    }

}
