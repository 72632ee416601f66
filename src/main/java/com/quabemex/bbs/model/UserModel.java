/*
 * Keeps the current user's profile in one shared instance: session, gender, email, locale, birth
 * date, announce-language choice, server auth flag and an authorization token. Profile setters and
 * save are synchronized while getters are not, and save hands persistence to BBSSettings. The
 * nested AuthorizationToken carries Gson-mapped userId and secret fields and decides its own
 * validity.
 */
package com.quabemex.bbs.model;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quabemex.bbs.controller.settings.BBSSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

/**
 * Store current user profile data
 */
public class UserModel {

    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";

    public static final int ANNOUNCE_LANG_ALL = 1;
    public static final int ANNOUNCE_LANG_CURRENT = 2;

    private static final UserModel sInstance = new UserModel();
    /**
     * Session, gender and email start as empty strings; locale, birth date and token start as
     * null; announce language starts as ANNOUNCE_LANG_CURRENT.
     */
    private String mSession = "";
    private String mGender = "";
    private String mEmail = "";
    private String mLocaleId;
    private int mAnnounceLang = ANNOUNCE_LANG_CURRENT;
    private boolean isAuth;
    private Date mBirthDate = null;
    private AuthorizationToken mToken;

    public static UserModel getInstance() {
        return sInstance;
    }

    public int getAnnounceLang() {
        return mAnnounceLang;
    }

    /**
     * Any int is stored as given; only lint checks the AnnounceLang annotation.
     */
    public void setAnnounceLang(@AnnounceLang int announceLang) {
        this.mAnnounceLang = announceLang;
    }

    /**
     * @return user's birth date, or null
     */
    @Nullable
    public Date getBirthDate() {
        return mBirthDate;
    }

    /**
     * @param birthDate user's birth date, or null
     */
    public synchronized void setBirthDate(@Nullable Date birthDate) {
        mBirthDate = birthDate;
    }

    /**
     * @return current user session
     */
    public String getSession() {
        return mSession;
    }

    /**
     * @param session new session for user
     */
    public synchronized void setSession(String session) {
        mSession = session;
    }

    public String getGender() {
        return mGender;
    }

    public synchronized void setGender(String gender) {
        mGender = gender;
    }

    /**
     * @return user's email (if available), or blank string
     */
    @NonNull
    public String getEmail() {
        return mEmail;
    }

    /**
     * @param email user's email or blank string
     */
    public synchronized void setEmail(String email) {
        // Null and empty both become an empty string, keeping the @NonNull promise of getEmail for
        // values set here.
        mEmail = TextUtils.isEmpty(email) ? "" : email;
    }

    public String getLocaleId() {
        return mLocaleId;
    }

    public synchronized void setLocaleId(String localeId) {
        mLocaleId = localeId;
    }

    /**
     * @return true if user marked as "app user" on server side
     */
    public boolean isAuth() {
        return isAuth;
    }

    public AuthorizationToken getAuthToken() {
        return mToken;
    }

    /**
     * Unlike the profile setters, the token setter is not synchronized.
     */
    public void setAuthToken(AuthorizationToken token) {
        mToken = token;
    }

    /**
     * False for a null token, otherwise whatever isValid says, so a token with id 0 and a
     * non-empty secret counts as available.
     */
    public boolean isAuthTokenAvailable() {
        return mToken != null && mToken.isValid();
    }

    /**
     * @param isAuth mark user as "app user" on server side
     */
    public synchronized void setAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public synchronized void save() {
        BBSSettings.getInstance().saveUserModel();
    }

    /**
     * Source retention means the annotation exists only for lint and is not kept in compiled
     * classes.
     */
    @IntDef({ANNOUNCE_LANG_ALL,
            ANNOUNCE_LANG_CURRENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnnounceLang {

    }
    /**
     * An inner, non-static class, so each instance belongs to an enclosing UserModel; the
     * SerializedName annotations map the JSON keys userId and secret to its fields.
     */
    public class AuthorizationToken {

        @SerializedName("userId")
        private int mUserId;

        @SerializedName("secret")
        private String mSecret;

        public String getSecret() {
            return mSecret;
        }

        public int getIserId() {
            return mUserId;
        }

        public boolean isValid() {
            // Valid when the id is zero or more and the secret is non-null and non-empty; id -1
            // fails, and so does a null secret.
            return mUserId >= 0 && !TextUtils.isEmpty(mSecret);
        }

        @Override public String toString() {
            return "Authorization token #" + mUserId + ":" + mSecret;
        }
    }
}
