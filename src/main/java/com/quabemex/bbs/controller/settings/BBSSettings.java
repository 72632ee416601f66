/*
 * Copies user, GCM and beggar state between one private SharedPreferences file and the singleton
 * models UserModel, GcmModel and BeggarModel. open must run first: it reads the app's version
 * code, opens the file and loads all three models, and the save and read methods that follow all
 * go through the preferences it opened. The version code gates what is loaded, because stored
 * beggar values and a stored GCM registration id are dropped when they were saved under a
 * different version. The save methods write the models back and stamp the current version. The
 * same file also holds an installation id and a tutor flag, and the first-launch flag is derived
 * from the stored session.
 */
package com.quabemex.bbs.controller.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.BeggarModel;
import com.quabemex.bbs.model.GcmModel;
import com.quabemex.bbs.model.UserModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BBSSettings {

    private static final String TAG = "BBSSettings";
    private static final String SETTINGS_NAME = "bbs.application.main.settings";
    /**
     * Null until open assigns it, so every method that reads or writes settings depends on open
     * having run.
     */
    private SharedPreferences mOpenedPref;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final BBSSettings sInstance = new BBSSettings();

    private static final String KEY_GCM_REG_ID = "bbs.settings.device.gcm.registration.id";
    private static final String KEY_GCM_REG_ID_REGISTERED_ON_API = "bbs.settings.device.gcm." +
            "regid.registered.on.api";
    private static final String KEY_PLAY_SERVICES_CAN_BE_INSTALLED = "bbs.settings.device.play." +
            "services.can.be.installed";
    private static final String KEY_PLAY_SERVICES_SUPPORT_CHECKED = "bbs.settings.device.play." +
            "services.checked";
    private static final String KEY_PLAY_SERVICES_INSTALLED = "bbs.settings.device.play." +
            "services.installed";
    private static final String KEY_GCM_REG_VERSION = "bbs.settings.device.gcm.registration." +
            "app.version";
    private static final String KEY_INSTALLATION_ID = "bbs.settings.device.installation.id";
    private static final String KEY_BEGGAR_SETTINGS_VERSION = "bbs.settings.device.beggar." +
            "settings.version";
    private static final String KEY_BEGGAR_REJECTED = "bbs.settings.device.beggar.request." +
            "rejected";
    @SuppressWarnings("DeprecatedIsStillUsed")
    private static final String KEY_MMBTRACKER = "bbs.settings.captcha.mmbtracker";

    private static final String KEY_BEGGAR_LIVE_START_TIMESTAMP = "bbs.settings.device.beggar." +
            "live.start.timestamp";
    private static final String KEY_USER_SESSION = "bbs.settings.user.model.session.key";
    private static final String KEY_USER_EMAIL = "bbs.settings.user.model.email.key";
    private static final String KEY_USER_LOCALE_ID = "bbs.settings.user.model.locale.id.key";
    private static final String KEY_USER_IS_AUTH = "bbs.settings.user.model.is.auth.key";
    private static final String KEY_USER_GENDER = "bbs.settings.user.model.gender";
    private static final String KEY_USER_ANNOUNCE_LANG = "bbs.settings.user.model.announce_lang";
    private static final String KEY_USER_BIRTH_DATE = "bbs.settings.user.model.birth_date";
    private static final String KEY_USER_AUTH_TOKEN = "bbs.settings.user.model.auth.token.obj";
    private static final String KEY_TUTOR_PASSED = "bbs.settings.tutor.passed";
    //priv app var
    private Gson mDefGsonContext;
    /**
     * Holds the package versionCode once open has run; both load and save paths compare or stamp
     * it.
     */
    private int mAppVersion = -1;
    /**
     * Only recomputed in open, so later saves do not change what isFirstLaunch returns.
     */
    private boolean isFirstLaunch = true;

    /**
     * Getting a instance
     * @return singleton
     */
    public static BBSSettings getInstance() {
        return sInstance;
    }

    /**
     * Looks up this app's own package, so NameNotFoundException is wrapped in a RuntimeException,
     * which makes open fail instead of continuing with an unknown version.
     */
    private static int getAppVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Read all settings to the singleton storage managers (user, gcm, beggar etc)
     * @param context - called context
     */
    public void open(Context context) {
        QuabemexLogger.getInstance().log(TAG, "open settings...");
        // The version must be known before the loads below, since loadBeggarModel and loadGcmModel
        // compare stored versions against it.
        mAppVersion = getAppVersion(context);
        mOpenedPref = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        loadUserModel();
        loadGcmModel();
        loadBeggarModel();
        // Evaluated after loadUserModel so it reflects the session read from the file, not the
        // model's prior state.
        isFirstLaunch = UserModel.getInstance().getSession() == null;//if not registered - session
                                //is null
    }

    private void loadBeggarModel() {
        QuabemexLogger.getInstance().log(TAG, BeggarModel.getInstance().toString());
        List<String> settingsEventList = BeggarModel.getInstance().getSettingsEventList();
        // Defaulting to the current version means a file with no stamp yet is not treated as a
        // version change. Example: stored 5, current 6 gives isClearAll true.
        int beggarSettingsVersion = mOpenedPref.getInt(KEY_BEGGAR_SETTINGS_VERSION, mAppVersion);
        boolean isClearAll = false;
        if (beggarSettingsVersion != mAppVersion) {
            isClearAll = true;
        }
        // Only keys in the model's event list are read; on a version change each is set to 0 in
        // the model while the stored values stay in the file until saveBeggarModel overwrites
        // them.
        for (String eventKey : settingsEventList) {
            int value = 0;
            if (!isClearAll) {
                value = mOpenedPref.getInt(eventKey, 0);
            }
            BeggarModel.getInstance().setEventValue(eventKey, value);
        }
        // The model supplies the default, used both when the key is absent and when everything is
        // being cleared.
        long defTimestamp = BeggarModel.getInstance().getLiveStartDefTimestamp();
        long timestamp = defTimestamp;
        if (!isClearAll) {
            timestamp = mOpenedPref.getLong(KEY_BEGGAR_LIVE_START_TIMESTAMP, defTimestamp);
        }
        BeggarModel.getInstance().setLiveStartTimestamp(timestamp);

        boolean isRejected = false;
        if (!isClearAll) {
            isRejected = mOpenedPref.getBoolean(KEY_BEGGAR_REJECTED, false);
        }
        BeggarModel.getInstance().setIsRejected(isRejected);
        if (isRejected) {
            QuabemexLogger.getInstance().log(TAG, "Beggar previously rejected");

        } else {
            QuabemexLogger.getInstance().log(TAG, "Beggar state: ");
            QuabemexLogger.getInstance().log(TAG, BeggarModel.getInstance().toString());
        }
        //beggar was be loaded
        BeggarModel.getInstance().onLoaded();
    }

    private void loadUserModel() {
        UserModel.getInstance().setSession(mOpenedPref.getString(KEY_USER_SESSION, null));
        UserModel.getInstance().setLocaleId(mOpenedPref.getString(KEY_USER_LOCALE_ID, null));
        boolean isAuth = mOpenedPref.getBoolean(KEY_USER_IS_AUTH, false);
        UserModel.getInstance().setAuth(isAuth);
        UserModel.getInstance().setGender(mOpenedPref.getString(KEY_USER_GENDER, ""));
        int lang = mOpenedPref.getInt(KEY_USER_ANNOUNCE_LANG, 2);
        // Any stored value other than 1 becomes 2. Example: a missing key gives 2, a stored 3
        // gives 2, and a stored 1 stays 1.
        int realLang = lang == 1? 1: 2;

        UserModel.getInstance().setAnnounceLang(realLang);
        String email = mOpenedPref.getString(KEY_USER_EMAIL, null);
        UserModel.getInstance().setEmail(email);
        long birthTimeMillis = mOpenedPref.getLong(KEY_USER_BIRTH_DATE, 0);
        // saveUserModel writes 0 for a missing birth date, so only positive values are restored;
        // otherwise the model's birth date is left as it was.
        if (birthTimeMillis > 0) {
            UserModel.getInstance().setBirthDate(new Date(birthTimeMillis));
        }
        // The token is stored as Gson JSON of UserModel.AuthorizationToken; an absent or empty
        // string leaves the model's token untouched.
        String authToken = mOpenedPref.getString(KEY_USER_AUTH_TOKEN, null);
        if (!TextUtils.isEmpty(authToken)) {
            try {
                UserModel.AuthorizationToken userTokenObj = getGsonContext().
                        fromJson(authToken, UserModel.AuthorizationToken.class);
                QuabemexLogger.getInstance().
                        log(TAG, "Authorization token loaded");
                UserModel.getInstance().setAuthToken(userTokenObj);
            } catch (JsonSyntaxException e) {
                QuabemexLogger.getInstance().log(TAG, "Exception when parse auth token: ", true);
                QuabemexLogger.getInstance().log(TAG, e);
                QuabemexLogger.getInstance().log(TAG, "Remove broken token obj from settings");
                // Removing the malformed entry stops every later open from failing on it again;
                // the model's token is not set in this case.
                Editor edit = mOpenedPref.edit();
                edit.remove(KEY_USER_AUTH_TOKEN);
                edit.apply();
            }
        } else {
            QuabemexLogger.getInstance().log(TAG, "Authorization token unavailable");
        }
    }

    /**
     * Replace all shared settings with actual settings
     * @param settings - event list
     */
    public void saveBeggarModel(Map<String, Integer> settings) {
        QuabemexLogger.getInstance().log(TAG, "save beggar settings...");
        List<String> settingsEventList = BeggarModel.getInstance().getSettingsEventList();
        Editor edit = mOpenedPref.edit();
        for (Map.Entry<String, Integer> event: settings.entrySet()) {
            if (settingsEventList.contains(event.getKey())) {
                QuabemexLogger.getInstance().
                        log(TAG, "Save " + event.getKey() + "=" + event.getValue());
                edit.putInt(event.getKey(), event.getValue());
            }
        }
        edit.putLong(KEY_BEGGAR_LIVE_START_TIMESTAMP, BeggarModel.getInstance().
                getLiveStartTimestamp());
        edit.putInt(KEY_BEGGAR_SETTINGS_VERSION, mAppVersion);
        edit.putBoolean(KEY_BEGGAR_REJECTED, BeggarModel.getInstance().getIsRejected());
        // commit writes synchronously, so the values are on disk before the method returns.
        edit.commit();
        QuabemexLogger.getInstance().log(TAG, "saved!");
    }

    private void loadGcmModel() {
        GcmModel.getInstance().setPlayServicesSupportChecked(mOpenedPref.
                getBoolean(KEY_PLAY_SERVICES_SUPPORT_CHECKED, false));
        GcmModel.getInstance().setPlayServicesInstalled(mOpenedPref.
                getBoolean(KEY_PLAY_SERVICES_INSTALLED, false));
        GcmModel.getInstance().setPlayServicesCanBeInstalled(mOpenedPref.
                getBoolean(KEY_PLAY_SERVICES_CAN_BE_INSTALLED, false));
        GcmModel.getInstance().setTokenIsAssociated(mOpenedPref.
                getBoolean(KEY_GCM_REG_ID_REGISTERED_ON_API, false));
        // -1 as the default never equals a real version, so a registration id saved without a
        // version stamp is discarded.
        int regVersion = mOpenedPref.getInt(KEY_GCM_REG_VERSION, -1);
        String regId = mOpenedPref.getString(KEY_GCM_REG_ID, "");
        // An id registered under another version is dropped. Example: stored version 5, current 6,
        // and a non-empty id gives "" in the model. An empty id passes through unchanged.
        if (!regId.isEmpty() && regVersion != mAppVersion) {
            QuabemexLogger.getInstance().
                    log(TAG, "GCM Was Registered from another version, resetAll reg id");
            regId = "";
        }
        GcmModel.getInstance().setRegId(regId);
    }

    /**
     * Writes the user model to the settings
     */
    public void saveUserModel() {
        QuabemexLogger.getInstance().log(TAG, "save user settings...");
        Editor edit = mOpenedPref.edit();
        edit.putString(KEY_USER_SESSION, UserModel.getInstance().getSession());
        edit.putString(KEY_USER_EMAIL, UserModel.getInstance().getEmail());
        edit.putString(KEY_USER_LOCALE_ID, UserModel.getInstance().getLocaleId());
        edit.putString(KEY_USER_GENDER, UserModel.getInstance().getGender());
        edit.putInt(KEY_USER_ANNOUNCE_LANG, UserModel.getInstance().getAnnounceLang());
        edit.putBoolean(KEY_USER_IS_AUTH, UserModel.getInstance().isAuth());
        Date birthDate = UserModel.getInstance().getBirthDate();
        // A null birth date is stored as 0, which loadUserModel reads back as no birth date.
        edit.putLong(KEY_USER_BIRTH_DATE, birthDate == null? 0 : birthDate.getTime());
        // The token key is written only when a token is available. Otherwise any previously stored
        // token is removed from the file.
        if (UserModel.getInstance().isAuthTokenAvailable()) {
            String tokenSerialization = getGsonContext().
                    toJson(UserModel.getInstance().getAuthToken());
            // If serialization yields an empty string, nothing is put, so any token already stored
            // stays in the file.
            if (!TextUtils.isEmpty(tokenSerialization)) {
                edit.putString(KEY_USER_AUTH_TOKEN, tokenSerialization);
            }
        } else {
            edit.remove(KEY_USER_AUTH_TOKEN);
        }
        edit.commit();
        QuabemexLogger.getInstance().log(TAG, "saved!");
    }

    /**
     * Writes the gcm model to the settings
     */
    public void saveGcmModel() {
        QuabemexLogger.getInstance().log(TAG, "save gcm settings...");
        Editor edit = mOpenedPref.edit();
        edit.putBoolean(KEY_PLAY_SERVICES_SUPPORT_CHECKED,
                GcmModel.getInstance().isPlayServicesSupportChecked());
        edit.putBoolean(KEY_PLAY_SERVICES_INSTALLED, GcmModel.getInstance().isPlayServicesInstalled());
        edit.putBoolean(KEY_PLAY_SERVICES_CAN_BE_INSTALLED, GcmModel.getInstance().
                isPlayServicesCanBeInstalled());
        edit.putBoolean(KEY_GCM_REG_ID_REGISTERED_ON_API,
                GcmModel.getInstance().getIsTokenAssociated());
        edit.putString(KEY_GCM_REG_ID, GcmModel.getInstance().getRegId());
        QuabemexLogger.getInstance().log(TAG, "app version: " + mAppVersion);
        // Pairs the stored registration id with the current version; loadGcmModel discards the id
        // when these differ.
        edit.putInt(KEY_GCM_REG_VERSION, mAppVersion);
        edit.commit();
        QuabemexLogger.getInstance().log(TAG, "saved!");
    }

    /**
     * Saving a generated installation id
     * @param installationId - saved id
     * @return boolean
     */
    public boolean saveInstallationId(String installationId) {
        QuabemexLogger.getInstance().log(TAG, "save installation id...");
        Editor edit = mOpenedPref.edit();
        edit.putString(KEY_INSTALLATION_ID, installationId);
        // commit returns whether the write reached persistent storage, and that result is passed
        // to the caller.
        boolean isOk = edit.commit();
        QuabemexLogger.getInstance().log(TAG, "saved!");
        return isOk;
    }

    /**
     * Read a stored installation id by this app
     * @return id
     */
    public String getInstallationId() {
        // Returns "" when no id has been saved yet.
        return mOpenedPref.getString(KEY_INSTALLATION_ID, "");
    }

    /**
     * Lazily creates one Gson instance and reuses it for all token reads and writes.
     */
    private Gson getGsonContext() {
        if (mDefGsonContext == null) {
            mDefGsonContext = new Gson();
        }
        return mDefGsonContext;
    }

    public boolean isTutorPassed() {
        // Defaults to false until tutorWasPassed has stored true.
        return mOpenedPref.getBoolean(KEY_TUTOR_PASSED, false);
    }

    public void tutorWasPassed() {
        Editor edit = mOpenedPref.edit();
        edit.putBoolean(KEY_TUTOR_PASSED, true);
        // apply updates the in-memory preferences immediately, so isTutorPassed returns true right
        // away while the disk write happens in the background.
        edit.apply();
    }

    /**
     * Returns true if this app has run the first time
     * @return boolean
     */
    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }
}
