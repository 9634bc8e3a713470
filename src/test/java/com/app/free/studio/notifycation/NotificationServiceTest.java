/*
 * Checks that the notification service, when no notification listener is used, passes notification
 * events from apps the user turned on to the lock screen while it is active. A Robolectric-created
 * service gets events built by the helper, and a list-backed listener collects whatever it
 * forwards. The sequence registers the service, requests and sets active, feeds events from a
 * turned-on package and one other package, then dismisses everything and deactivates. Destroying
 * the service must clear its static instance.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.*;

import android.app.Notification;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Package name used both as the stored on/off key and as the event source.
     */
    private static final String CHAT = "com.example.chat";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a notification-state event whose parcelable data is a real Notification, so the
     * service reads the title and text from it; the small icon lets build() make a complete
     * notification.
     */
    private AccessibilityEvent event(String pkg, String title, String text) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setParcelableData(new Notification.Builder(ctx, "c").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        return e;
    }

    /** Job 6: without the listener, notification events of apps turned on reach the lock while active. */
    @Test
    public void accessibilityEventsReachTheLockWhileActive() {
        // Storing true under the package name turns that app on; "com.example.other" has no such
        // key, so its events are expected to be dropped.
        LockScreenUtils.putBoolean(ctx, CHAT, true);
        var controller = Robolectric.buildService(NotificationService.class).create();
        var service = controller.get();
        // Creating the service publishes it as the static instance that other code looks up.
        assertSame(service, NotificationService.getInstance());
        List<NotificationItem> got = new ArrayList<>();
        service.onAccessibilityEvent(event(CHAT, "Ann", "early"));
        service.register(); // as LockManagerView wires it when the lock shows
        service.requestActive();
        // The listener only collects, so got.size() counts the items the service forwarded after
        // this point.
        service.setListener(got::add);
        service.setActive(true);
        service.onAccessibilityEvent(event(CHAT, "Ann", "Hi"));
        service.onAccessibilityEvent(event("com.example.other", "Bob", "Yo"));
        service.onAccessibilityEvent(event(CHAT, "Ann", "Hi again"));
        // Only the two later CHAT events count here: "Bob" comes from a package that is not turned
        // on.
        assertEquals(2, got.size());
        // Same package and title give the same key, so the second event updates the first item
        // instead of adding one.
        assertEquals(got.get(0).key, got.get(1).key);
        var current = service.getNotifications();
        assertEquals(1, current.size());
        assertEquals("Hi again", current.get(0).subtitle);
        service.dismissAll(current);
        // The sum is zero only if dismissAll empties both the list it was given and the service's
        // own list.
        assertEquals(0, current.size() + service.getNotifications().size());
        service.setActive(false);
        // Once inactive, events from a turned-on app no longer reach the listener, so the count
        // stays at 2.
        service.onAccessibilityEvent(event(CHAT, "Cy", "late"));
        assertEquals(2, got.size());
        controller.destroy();
        assertNull(NotificationService.getInstance());
    }
}
