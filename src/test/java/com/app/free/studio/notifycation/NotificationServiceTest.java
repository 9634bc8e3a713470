package com.app.free.studio.notifycation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private AccessibilityEvent event(String pkg, String title, String text) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setParcelableData(new Notification.Builder(ctx, "c").setContentTitle(title)
                .setContentText(text).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        return e;
    }

    /** Job 6: without the listener, the lock gets the notifications of apps turned on as events. */
    @Test
    public void accessibilityEventsReachTheLockWhileActive() {
        LockScreenUtils.putBoolean(ctx, "com.example.chat", true);
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        assertSame(service, NotificationService.getInstance());
        List<NotificationItem> got = new ArrayList<NotificationItem>();
        service.onAccessibilityEvent(event("com.example.chat", "Ann", "early"));
        // As LockManagerView wires it when the lock shows.
        service.register();
        service.requestActive();
        service.setListener(got::add);
        service.setActive(true);
        service.onAccessibilityEvent(event("com.example.chat", "Ann", "Hi"));
        service.onAccessibilityEvent(event("com.example.other", "Bob", "Yo"));
        service.onAccessibilityEvent(event("com.example.chat", "Ann", "Hi again"));
        assertEquals(2, got.size());
        assertEquals(got.get(0).key, got.get(1).key);
        List<NotificationItem> current = service.getNotifications();
        assertEquals(1, current.size());
        assertEquals("Hi again", current.get(0).subtitle);
        service.dismissAll(current);
        assertEquals(0, current.size() + service.getNotifications().size());
        service.setActive(false);
        service.onAccessibilityEvent(event("com.example.chat", "Cy", "late"));
        assertEquals(2, got.size());
        controller.destroy();
        assertNull(NotificationService.getInstance());
    }
}
