/*
 * Keeps one shared instance that, on Android O and later, registers a single notification channel
 * the first time it is requested, with the feed title string as the channel name. The instance
 * then builds auto-cancelling notifications about new announcements on that channel. Each
 * notification has a fixed title, icons, an expandable message body and an optional tap action.
 * Callers must obtain the instance through getInstance before building, which makes sure the
 * channel exists on versions that need it.
 */
package com.quabemex.bbs.view.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

public final class NotificationBuilder {

    private static final String TAG = NotificationBuilder.class.getSimpleName();

    /**
     * The same id is used to register the channel and to build every notification, so a
     * notification is always posted to the registered channel.
     */
    private static final String CHANNEL_ID = "announces.notifications.def.channel";

    private static NotificationBuilder sInstance;

    public static NotificationBuilder getInstance(Context context) {
        // The channel is created only when the instance is first made. Later calls ignore their
        // context and return the existing instance.
        if (sInstance == null) {
            sInstance = new NotificationBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.ab_title_feed),
                        NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.createNotificationChannel(channel);
            }
        }
        return sInstance;
    }

    @NonNull
    public Notification buildNewAnnouncesNotification(@NonNull Context context, @NonNull String message,
                                                      @Nullable PendingIntent pendingIntent) {
        QuabemexLogger.getInstance()
                .debugLog(TAG, "Build notification with message '" + message + "'");

        // The message is set both as the collapsed content text and as the big-text body. The
        // notification shows one line until it is expanded, then shows the full message.
        // Auto-cancel removes it from the shade when it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);

        // Context.getColor exists only from API 23, so older versions keep the system's default
        // accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int color = context.getColor(R.color.app_notification_color);
            notificationBuilder.setColor(color);
        }

        // With a null intent no content intent is set, and tapping the notification opens nothing.
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        return notificationBuilder.build();
    }
}
