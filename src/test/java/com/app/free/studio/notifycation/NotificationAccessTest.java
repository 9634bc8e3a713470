package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessTest {

    /** Job 5: the main screen's notification row follows the listener and opens its settings. */
    @Test
    public void mainScreenRowFollowsListenerAndOpensItsSettings() {
        ActivityController<LockScreenSettings> controller = Robolectric.buildActivity(LockScreenSettings.class).setup();
        LockScreenSettings main = controller.get();
        ListView list = main.findViewById(R.id.list);
        String title = main.getString(R.string.notification);
        assertEquals(main.getString(R.string.notification_off), rowValue(list, title));
        ServiceController<NotificationListenerServiceImp> listener =
                Robolectric.buildService(NotificationListenerServiceImp.class).create();
        listener.get().onListenerConnected();
        controller.pause().resume();
        assertEquals(main.getString(R.string.notification_on), rowValue(list, title));
        list.performItemClick(row(list, title), position(list, title), 0);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());
        listener.destroy();
        controller.pause().resume();
        assertEquals(main.getString(R.string.notification_off), rowValue(list, title));
    }

    /** The accessibility service counts as on only when its component is listed as enabled. */
    @Test
    public void accessibilityServiceIsOnOnlyWhenListed() {
        Context ctx = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.app.free.studio.firefly.locker",
                "com.app.free.studio.notifycation.NotificationService");
        assertFalse(NotificationAccess.isEnabled(service, ctx));
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        Settings.Secure.putString(ctx.getContentResolver(), key, "com.other/.Reader");
        assertFalse(NotificationAccess.isEnabled(service, ctx));
        Settings.Secure.putString(ctx.getContentResolver(), key,
                "com.other/.Reader:com.app.free.studio.firefly.locker/com.app.free.studio.notifycation.NotificationService");
        assertTrue(NotificationAccess.isEnabled(service, ctx));
    }

    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.textValue);
            if (title.equals(t.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private static android.view.View row(ListView list, String title) {
        return list.getAdapter().getView(position(list, title), null, list);
    }

    private static String rowValue(ListView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.item_value)).getText().toString();
    }
}
