package com.app.free.studio.notifycation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the lock's notification list. The key identifies the notification, so a repeated
 * one updates its row instead of adding one.
 */
public class NotificationItem {
    /**
     * This is the identity used to replace or remove the row.
     */
    public String key;
    public String title;
    public String subtitle;
    public String time;
    public Drawable icon;
    public PendingIntent pendingIntent;

    /**
     * Builds the row of a notification posted by packageName at postTime: the title and text
     * (the ticker text when it has no text), the app's icon, and the post time as "HH:mm".
     */
    NotificationItem(Context context, String key, String packageName,
            Notification notification, long postTime) {
        this.key = key;
        // Title and text are public extras from API 19; older systems give the ticker text.
        Bundle extras = Build.VERSION.SDK_INT >= 19 ? notification.extras : null;
        if (extras != null) {
            title = toString(extras.getCharSequence(Notification.EXTRA_TITLE));
            subtitle = toString(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The ticker text is used when there is no text extra or the system is below API 19. The
        // title then stays null.
        if (subtitle == null) {
            subtitle = toString(notification.tickerText);
        }
        // 24-hour time in the device's time zone: a post at 14:05 shows "14:05".
        time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(postTime));
        pendingIntent = notification.contentIntent;
        try {
            // If the package cannot be found, icon stays null and the row has to show without one.
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String toString(CharSequence text) {
        return text != null ? text.toString() : null;
    }

    /** An app's notifications are shown only when NotificationCenter turned it on. */
    static boolean isAppEnabled(Context context, String packageName) {
        // The app's package name itself is the preference key. Because of the false default, an
        // app stays off until it is turned on.
        return LockScreenUtils.getBoolean(context, packageName, false);
    }
}
