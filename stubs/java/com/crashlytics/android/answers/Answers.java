/*
 * Stand-in for Answers (Fabric), which is not served here: it writes custom events to logcat.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
