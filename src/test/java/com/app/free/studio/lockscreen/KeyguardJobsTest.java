/*
 * Checks when KeyguardService puts its lock overlay up and takes it down. Broadcasts for boot,
 * screen off and on, phone state and the alarm drive the service through LockHarness. The
 * assertions read the overlay's isShowing, the latest wake lock and the foreground notification.
 * Time moves only when the main looper is idled, so each delay is checked by idling just short of
 * it and then just past it.
 */
package com.app.free.studio.lockscreen;

import static com.app.free.studio.lockscreen.LockHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class KeyguardJobsTest {

    @Test
    public void bootAndScreenOffShowTheLock() {
        screen(false);
        send(Intent.ACTION_BOOT_COMPLETED);
        // The boot broadcast is expected to start the service. Starting the captured intent
        // through the harness creates and binds that instance, so later broadcasts reach it.
        KeyguardService s = start(shadowOf(app()).getNextStartedService());
        LockCallback lock = s.getLockOverlay();
        assertTrue(lock.isShowing());
        lock.onDismiss();
        // a lock screen time of 5 s: the lock comes back 5 s after the screen goes off
        set("key_lock_screen_time", 1);
        send(Intent.ACTION_SCREEN_OFF);
        // 4900 ms and then 200 more straddle the 5000 ms delay: the lock must still be down just
        // before it and up just after it.
        idle(4900);
        assertFalse(lock.isShowing());
        idle(200);
        assertTrue(lock.isShowing());
        // lock off: boot starts nothing and screen off shows nothing, but the preview still shows
        lock.onDismiss();
        set("key_enable_screen", false);
        send(Intent.ACTION_SCREEN_OFF);
        idle(6000);
        assertFalse(lock.isShowing());
        // Clearing the record of started services lets the null check below show that the second
        // boot started nothing.
        shadowOf(app()).clearStartedServices();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app()).getNextStartedService());
        // The preview extra shows the lock even with key_enable_screen off. Start id 2 follows the
        // id 1 the harness used.
        s.onStartCommand(new Intent().putExtra(KeyguardService.EXTRA_PREVIEW, true), 0, 2);
        assertTrue(lock.isShowing());
    }

    @Test
    public void relockWaitsForTheScreenOffDelay() {
        LockCallback lock = lock().getLockOverlay();
        lock.onDismiss();
        set("key_lock_screen_time", 2); // 30 s
        send(Intent.ACTION_SCREEN_OFF);
        // 20 s into the 30 s wait the screen comes back on. The next 20 s takes the total past 30
        // s, yet the lock stays down, so the screen-on ended the pending relock.
        idle(20000);
        screen(true);
        send(Intent.ACTION_SCREEN_ON);
        screen(false);
        idle(20000);
        assertFalse(lock.isShowing());
        // With an off-hook call, the next screen off must not relock even after 40 s, well past
        // the 30 s delay.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        send(Intent.ACTION_SCREEN_OFF);
        idle(40000);
        assertFalse(lock.isShowing());
        // no relock waits, so the wake lock taken at screen on is let go
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void callsAndAlarmsHideTheLockForAWhile() throws Exception {
        LockCallback lock = lock().getLockOverlay();
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertFalse(lock.isShowing());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertTrue(lock.isShowing());

        // the app in front, as UsageStatsManager reports it (on the emulated clock)
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The clock app is recorded as moving to the foreground 2 s before now, so the alarm
        // broadcast finds it in front and the lock is hidden.
        shadowOf(usm).addEvent("com.android.deskclock", ShadowSystem.currentTimeMillis() - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        send("com.android.deskclock.ALARM_ALERT");
        assertFalse(lock.isShowing());
        // Real time passes here, not looper time. After 1.5 s with the clock app still in front,
        // the lock must stay hidden.
        Thread.sleep(1500);
        idle(0);
        assertFalse(lock.isShowing());
        // A launcher in front since 1 s ago ends the alarm. The loop waits up to 30 × 100 ms,
        // idling the looper each time, for the lock to return.
        shadowOf(usm).addEvent("com.android.launcher", ShadowSystem.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (int i = 0; i < 30 && !lock.isShowing(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertTrue(lock.isShowing());
    }

    @Test
    public void highPriorityRunsInTheForeground() {
        set("key_high_priority", true);
        KeyguardService s = lock();
        // With key_high_priority on, starting the service posts a foreground notification.
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // turning it off in the settings sends BACKGROUND
        s.onStartCommand(new Intent("com.app.free.studio.BACKGROUND"), 0, 2);
        assertTrue(shadowOf(s).isForegroundStopped());
    }
}
