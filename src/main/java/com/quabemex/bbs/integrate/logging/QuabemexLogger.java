/*
 * Routes app logging: plain messages go to the Android log under one shared tag as "tag: message",
 * exceptions are written as error lines and also reported as an analytics event, and debug
 * messages and non-fatal errors reach Crashlytics only when BuildConfig.CRASHLYTICS_ENABLE is set.
 */
package com.quabemex.bbs.integrate.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quabemex.bbs.BuildConfig;
import com.quabemex.bbs.controller.analytics.AnalyticsEventsListener;

public class QuabemexLogger {
    private static final QuabemexLogger sInstance = new QuabemexLogger();
    private static final String APP_TAG = "QuabemexLog";

    public static QuabemexLogger getInstance() {
        return sInstance;
    }

    /**
     * A null exception is ignored; otherwise three error lines are logged (header, class name,
     * then the message or a placeholder) and the raw message, which may be null, goes to
     * analytics.
     */
    public void log(String tag, Exception e) {
        if (e == null) {
            return;
        }

        log(tag, "Exception occurs!", true);
        log(tag, e.getClass().getName() + ":", true);

        if (e.getMessage() != null) {
            log(tag, e.getMessage(), true);
        } else {
            log(tag, "No message available.", true);
        }

        AnalyticsEventsListener.getInstance()
                .onDevEventErrorLogged(tag, e.getMessage());
    }

    public void log(String tag, String message) {
        log(tag, message, false);
    }

    public void log(String tag, String message, boolean isError) {
        if (isError) {
            Log.e(APP_TAG, tag + ": " + message);
        } else {
            Log.d(APP_TAG, tag + ": " + message);
        }
    }

    public void debugLog(String message) {
        if (BuildConfig.CRASHLYTICS_ENABLE) {
            Crashlytics.log(message);
        }
    }

    public void debugLog(String tag, String message) {
        debugLog(tag + ": " + message);
    }

    public void logNonFatalError(Throwable e) {
        if (BuildConfig.CRASHLYTICS_ENABLE) {
            Crashlytics.logException(e);
        }
    }
}
