package com.app.free.studio.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Drives the lock the way Android does: service start, broadcasts, touches. */
final class LockHarness {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs main-looper tasks that fall due within ms of emulated time. idle(0) runs only what is
     * already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void screen(boolean on) {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    static void send(String action) {
        app().sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idle(0) delivers the broadcast before send returns.
        idle(0);
    }

    /** Starts KeyguardService with the intent; binding to it hands over its binder, as Android does. */
    static KeyguardService start(Intent intent) {
        try {
            // a fresh process: nineoldandroids keeps its frame handler (bound to an earlier test's
            // main looper) in a static ThreadLocal
            ValueAnimator.clearAllAnimations();
            // The field name must match the one in nineoldandroids. If it is not found, the test
            // fails with AssertionError.
            Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
            handler.setAccessible(true);
            ((ThreadLocal<?>) handler.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ServiceController<KeyguardService> c = Robolectric.buildService(KeyguardService.class, intent).create();
        // This is registered before startCommand, so a bind made while the service starts already
        // gets this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), KeyguardService.class), c.get().onBind(intent));
        // startId 1; later commands in the tests pass 2.
        c.startCommand(0, 1);
        idle(0);
        return c.get();
    }

    /** The screen goes off and the service is asked to lock. */
    static KeyguardService lock() {
        screen(false);
        return start(new Intent().putExtra(KeyguardService.EXTRA_LOCK, true));
    }

    /** The lock is taken down and shown again (after settings changed). */
    static void relock(KeyguardService s) {
        s.getLockOverlay().onDismiss();
        s.lock();
        idle(0);
    }

    /** The lock's window, or null. */
    static View root() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest window is taken as the lock. The result is null once every window has been
        // removed.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static <T extends View> T find(int id) {
        // Throws NullPointerException when no window is shown.
        return root().findViewById(id);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag across the lock from x0 to x1 in 20 moves, then the finger lifts. */
    static void swipe(float x0, float x1) {
        View v = root();
        touch(v, MotionEvent.ACTION_DOWN, x0, 200);
        for (int i = 1; i <= 20; i++)
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, 200);
        touch(v, MotionEvent.ACTION_UP, x1, 200);
    }

    static Canvas canvas() {
        // The 320 by 470 size matches the surface size the water test hands the renderer.
        return new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    }

    /** A frame on the display: lets scrolls that run while drawing go on. */
    static void frame() {
        root().draw(canvas());
    }

    static void set(String key, Object v) {
        // Anything other than Boolean or Integer is cast to String, so a Long or Float throws
        // ClassCastException.
        if (v instanceof Boolean) LockScreenUtils.putBoolean(app(), key, (Boolean) v);
        else if (v instanceof Integer) LockScreenUtils.putInt(app(), key, (Integer) v);
        else LockScreenUtils.putString(app(), key, (String) v);
    }
}
