/*
 * Stand-in for Firebase Remote Config, which is not served here. A key's value is the Java system
 * property firebase.remoteconfig.<key>; a key with no value is false, as Remote Config answers.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(System.getProperty("firebase.remoteconfig." + key));
    }
}
