/*
 * Checks whether a given accessibility service is on, and opens the system screens where the user
 * grants access. isEnabled reads the secure setting that lists the enabled accessibility services.
 */
package com.app.free.studio.notifycation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/** Whether the accessibility service is turned on, and the system screens that turn access on. */
public class NotificationAccess {

    public static boolean isEnabled(ComponentName component, Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting counts as no service on.
        if (services == null) {
            return false;
        }
        for (String service : TextUtils.split(services, ":")) {
            // Entries are flattened component names separated by ':'; an entry that does not parse
            // gives null, which never equals the component.
            if (component.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public static void openAccessibilitySettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public static void openListenerSettings(Context context) {
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
