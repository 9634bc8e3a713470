/*
 * Checks how the app reports notification access. The settings screen's notification row shows on
 * once NotificationListenerServiceImp has connected, and tapping the row opens the listener
 * settings. NotificationAccess.isEnabled reads the secure setting that lists enabled accessibility
 * services.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessTest {

    /** Job 5: the main screen's notification row follows the listener and opens its settings. */
    @Test
    public void mainScreenRowFollowsListenerAndOpensItsSettings() {
        var controller = Robolectric.buildActivity(LockScreenSettings.class).setup();
        var main = controller.get();
        ListView list = main.findViewById(R.id.list);
        assertEquals(main.getString(R.string.notification_off), value(list));
        // Connecting the listener is what should turn the row on.
        var listener = Robolectric.buildService(NotificationListenerServiceImp.class).create();
        listener.get().onListenerConnected();
        // A pause and resume of the activity refreshes the row after the listener connects.
        controller.pause().resume();
        assertEquals(main.getString(R.string.notification_on), value(list));
        list.performItemClick(row(list), 0, 0);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());
        listener.destroy();
    }

    /** The accessibility service counts as on only when its component is listed as enabled. */
    @Test
    public void accessibilityServiceIsOnOnlyWhenListed() {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = "com.app.free.studio.firefly.locker/com.app.free.studio.notifycation.NotificationService";
        ComponentName service = ComponentName.unflattenFromString(name);
        assertFalse(NotificationAccess.isEnabled(service, ctx));
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        Settings.Secure.putString(ctx.getContentResolver(), key, "com.other/.Reader");
        assertFalse(NotificationAccess.isEnabled(service, ctx));
        // Entries are joined with ':'. Only once the full flattened name of the service is listed
        // does it count as on; another reader alone is not enough.
        Settings.Secure.putString(ctx.getContentResolver(), key, "com.other/.Reader:" + name);
        assertTrue(NotificationAccess.isEnabled(service, ctx));
    }

    private static View row(ListView list) {
        // Builds rows from the adapter until one's textValue matches the notification label, so
        // the row is found wherever it sits in the list.
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textValue)).getText().toString().equals(list.getContext().getString(R.string.notification))) {
                return row;
            }
        }
    }

    private static String value(ListView list) {
        // The row's item_value holds the on or off text.
        return ((TextView) row(list).findViewById(R.id.item_value)).getText().toString();
    }
}
