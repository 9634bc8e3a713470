/*
 * Follows a notification from NotificationListenerServiceImp onto the lock overlay. showLock turns
 * the chat package on, connects the listener and shows the lock with a screen-off broadcast. post
 * hands a notification to that listener and idles. The tests then read the overlay's list, what
 * tapping a row starts, and what a ringing call leaves behind. The listener is created in
 * showLock, so post only works after it.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.*;
import com.app.free.studio.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceImpTest {
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Content intent for every notification. The tap test compares the started action with this
     * one.
     */
    private final Intent open = new Intent("com.example.chat.OPEN");
    private ServiceController<NotificationListenerServiceImp> listener;
    private KeyguardService keyguard;

    /**
     * Builds a notification with the given title and text and the open intent, wrapped for package
     * pkg under id id, with a posted time of 0.
     */
    private StatusBarNotification sbn(String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, android.os.Process.myUserHandle(), 0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View showLock() {
        // A true boolean stored under the package name turns that app's notifications on for the
        // lock. The blue icon gives the row something to draw.
        LockScreenUtils.putBoolean(app, CHAT, true);
        shadowOf(app.getPackageManager()).setApplicationIcon(CHAT, new ColorDrawable(Color.BLUE));
        listener = Robolectric.buildService(NotificationListenerServiceImp.class).create();
        listener.get().onListenerConnected();
        keyguard = Robolectric.buildService(KeyguardService.class).create().get();
        // With the screen reported off, the screen-off broadcast makes the service show its
        // overlay, which is the first window added.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().get(0);
    }

    private void post(String pkg, int id, String title, String text) {
        var sbn = sbn(pkg, id, title, text);
        // Added to the shadow's active set as well as posted, so the active notifications include
        // it when they are listed.
        shadowOf(listener.get()).addActiveNotification(sbn);
        listener.get().onNotificationPosted(sbn);
        idle(1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
    /** Job 2: posts from apps turned on reach the lock's list; a repeated one updates its row. */
    @Test
    public void postedNotificationShowsOnLock() {
        LockScreenUtils.putInt(app, "key_notification_color", Color.RED);
        var list = (ListView) showLock().findViewById(R.id.list);
        post(CHAT, 1, "Ann", "Hi");
        // The other package is not turned on, so its post is dropped. The second post with id 1
        // replaces the first, leaving one row with the newer text.
        post("com.example.other", 2, "Bob", "Yo");
        post(CHAT, 1, "Ann", "Hi again");
        assertEquals(1, list.getAdapter().getCount());
        var row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", text(row, R.id.title));
        assertEquals("Hi again", text(row, R.id.subtitle));
        // The time shows as two digits, a colon and two digits. The title colour comes from
        // key_notification_color.
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        listener.destroy();
    }

    /** Job 3: with a PIN, a tapped row opens its intent and ends the lock only after the PIN. */
    @Test
    public void tappedNotificationOpensAfterPin() {
        LockScreenUtils.putString(app, "key_password", "1234");
        LockScreenUtils.putBoolean(app, "key_enable_pin_photo", false); // the keypad of CutViews
        var lock = showLock();
        var list = (ListView) lock.findViewById(R.id.list);
        post(CHAT, 1, "Ann", "Hi");
        // With a PIN set, the tap starts nothing yet; the intent waits until the PIN is entered.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        for (char digit : "1234".toCharArray()) {
            // The keys are found among password_group's touchables and matched by label.
            for (View key : lock.findViewById(R.id.password_group).getTouchables()) {
                if (String.valueOf(digit).equals(((CutView) key).getLabel())) {
                    key.performClick();
                }
            }
        }
        // Five seconds lets the unlock and the pending start finish.
        idle(5);
        assertEquals(open.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(keyguard.getLockOverlay().isShowing());
        listener.destroy();
    }

    /** Job 4: a ringing call cancels the listed notifications and ends the lock. */
    @Test
    public void ringingCallDismissesNotifications() {
        showLock();
        post(CHAT, 1, "Ann", "Hi");
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(1);
        // The ringing call leaves both the listener's active set and the service's own list empty.
        assertEquals(0, listener.get().getActiveNotifications().length + listener.get().getNotifications().size());
        assertFalse(keyguard.getLockOverlay().isShowing());
        listener.destroy();
    }
}
