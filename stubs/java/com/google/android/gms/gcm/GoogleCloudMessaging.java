/*
 * Stand-in for Google Cloud Messaging (legacy GCM), which no package registry serves. It hands out
 * one registration id per install, kept in the app's preferences, records upstream messages, and
 * reads the type of a received message as GCM does.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String TAG = "GCM";
    private static final String PREFS = "gcm.standin";
    private static final String KEY_REG_ID = "registration_id";

    /** Upstream messages sent through this stand-in, in order. */
    public static final List<Bundle> SENT_MESSAGES = new ArrayList<>();

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = preferences.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = "gcm-" + UUID.randomUUID();
            preferences.edit().putString(KEY_REG_ID, regId).apply();
        }
        return regId;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        Bundle message = new Bundle(data);
        message.putString("to", to);
        message.putString("message_id", msgId);
        synchronized (SENT_MESSAGES) {
            SENT_MESSAGES.add(message);
        }
        Log.i(TAG, "Upstream message " + msgId + " to " + to);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
