/*
 * Checks what the lock overlay shows and how it answers touch: the appearance settings, the unlock
 * animations, PIN and pattern entry, the camera and emergency links, the pager styles, the live
 * and water layers, and the limits on swiping. Each test stores settings, locks through
 * LockHarness and finds views in the topmost window. After changing settings it calls relock so
 * the overlay is rebuilt with them. Drawing goes to Robolectric canvases, and the assertions read
 * what those canvases recorded: a text description or a count of lines.
 */
package com.app.free.studio.lockscreen;

import static com.app.free.studio.lockscreen.LockHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.CustomerViewPagerAlt;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.LockScene;
import com.app.free.studio.libs.LockScreenGLView;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LiveView;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {

    /**
     * Writes a blank w×h PNG to the files directory and returns its path, so a wallpaper setting
     * can point at a real image whose size shows up in the drawn rectangle.
     */
    static String png(String name, int w, int h) throws Exception {
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** What the wallpaper layer draws (Robolectric's canvas record). */
    static String wallpaper() {
        // Draws the background layer's drawable onto a fresh 320×470 canvas. The shadow describes
        // each draw call as text, so the bitmap's bounds can be matched with contains.
        Canvas c = canvas();
        find(R.id.background).getBackground().draw(c);
        return shadowOf(c).getDescription();
    }

    static ViewPager pager() {
        // The pager is the first child of viewpagerLayout, whichever pager class the style picks.
        return (ViewPager) ((LinearLayout) find(R.id.viewpagerLayout)).getChildAt(0);
    }

    static boolean fullscreen() {
        // True when the lock window's layout params carry FLAG_FULLSCREEN. The system status bar
        // setting is expected to clear it.
        return (((WindowManager.LayoutParams) root().getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void lockShowsTheChosenLook() throws Exception {
        set("key_lock_text", "Hello");
        set("key_unlock_text_new_size", 4);
        set("key_unlock_text_color", 0xff00ff00);
        set("key_lock_text_font", 4);
        set("key_operator_name", "Op");
        set("key_enable_camera", false);
        set("key_clock_display", false);
        set("key_date_display", false);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), "Widget");
        // Binding a widget under id 7 and storing that id in key_widget_id is expected to give
        // widgets_here exactly one child.
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(7, info);
        set("key_widget_id", 7);
        KeyguardService s = lock();
        TextView text = find(R.id.slide_text);
        assertEquals("Hello", text.getText().toString());
        // The test expects size setting 4 to give 20 px text and font setting 4 a bold typeface.
        assertEquals(20f, text.getTextSize(), 0.1f);
        assertEquals(0xff00ff00, text.getCurrentTextColor());
        assertEquals(android.graphics.Typeface.BOLD, text.getTypeface().getStyle());
        // With no gallery image stored, the drawn wallpaper is expected to be 45 by 80.
        assertTrue(wallpaper().contains("Rect(0, 0 - 45, 80)"));
        assertEquals("Op", ((TextView) ((LinearLayout) find(R.id.staus_bar)).getChildAt(0)).getText().toString());
        assertTrue(fullscreen());
        assertEquals(View.INVISIBLE, find(R.id.camera_btn).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.digital_clock).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) find(R.id.widgets_here)).getChildCount());

        set("key_gallery_wallpaper", png("g.png", 3, 5));
        set("key_gallery_wallpaper_crop", png("c.png", 4, 6));
        set("key_use_system_status_bar", true);
        set("key_enable_camera", true);
        relock(s);
        // The crop (4×6) wins over the gallery image (3×5). Once the crop path is emptied, the
        // gallery image is drawn instead.
        assertTrue(wallpaper().contains("Rect(0, 0 - 4, 6)"));
        assertEquals(View.GONE, find(R.id.staus_bar).getVisibility());
        assertFalse(fullscreen());
        assertEquals(View.VISIBLE, find(R.id.camera_btn).getVisibility());
        set("key_gallery_wallpaper_crop", "");
        relock(s);
        assertTrue(wallpaper().contains("Rect(0, 0 - 3, 5)"));
    }

    @Test
    public void swipeToUnlockDismissesWithTheChosenExit() {
        set("enable_vibtate", true);
        set("key_unlokc_sound", 3);
        // the phone is not muted
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // Every media player reports a length of 60 s. The create listener keeps the last player
        // made, so the unlock sound can be checked after the loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        KeyguardService s = lock();
        // Expected rotationY and translationX after each style 0 to 10 has finished. Style 6 ends
        // turned to 90 and style 7 to -90; style 8 ends shifted to -320 and style 9 to 320.
        float[] turn = {0, 0, 0, 0, 0, 0, 90, -90, 0, 0, 0}, shift = {0, 0, 0, 0, 0, 0, 0, 0, -320, 320, 0};
        for (int anim = 0; anim <= 10; anim++) {
            set("key_unlock_animation_style", anim);
            relock(s);
            View layer = find(R.id.background);
            // The drag runs from x 40 to x 300 in 20 moves at y 200.
            swipe(40, 300); // style 0: the unlock page is on the left
            // 0 takes the lock away at once; 1-5 and 10 are view animations, 6-9 property animations
            assertEquals(anim > 0, s.getLockOverlay().isShowing());
            assertEquals(anim == 1, layer.getAnimation() instanceof AlphaAnimation);
            assertEquals(anim > 0 && anim < 6 || anim == 10, layer.getAnimation() != null);
            // One second is enough for every style to end, and after it the lock's window is gone.
            idle(1000);
            assertFalse(s.getLockOverlay().isShowing());
            assertNull(root());
            assertEquals(turn[anim], layer.getRotationY(), 0.5f);
            assertEquals(shift[anim], layer.getTranslationX(), 0.5f);
        }
        // Each unlock vibrates for 30 ms. The last sound player is still playing after all eleven
        // unlocks.
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(player[0].isPlaying());
    }

    /**
     * For each character, presses whichever of the keys pin_btn0 to pin_btn9 carries that label.
     * Keys are matched by label, not by the number in their id.
     */
    static void type(String labels) {
        for (char d : labels.toCharArray())
            for (int i = 0; i < 10; i++) {
                CutView key = find(app().getResources().getIdentifier("pin_btn" + i, "id", app().getPackageName()));
                if (key.getLabel().equals("" + d)) key.performClick();
            }
    }

    @Test
    public void pinUnlocksOnlyWithTheRightDigits() {
        set("key_password", "2580");
        set("key_number", true);
        set("key_enable_pin_photo", false);
        KeyguardService s = lock();
        // Dragging left moves the pager to page 2. Cancel returns it to the centre page 1.
        swipe(300, 40); // style 0: the PIN page is on the right
        ViewPager pager = pager();
        assertEquals(2, pager.getCurrentItem());
        TextView cancel = find(R.id.cancel);
        cancel.performClick();
        assertEquals(1, pager.getCurrentItem());
        // A 4-digit PIN leaves the fifth step marker hidden.
        assertEquals(View.GONE, find(R.id.pin_step_5).getVisibility());
        type("1111");
        // After a wrong entry of four digits, the lock stays up once the shake ends.
        idle(1000); // the shake ends and clears the digits
        assertTrue(s.getLockOverlay().isShowing());
        type("259");
        // With digits entered, the cancel button reads Delete and removes the last digit. So 2, 5,
        // 9, Delete, 8, 0 enters 2580.
        assertEquals("Delete", cancel.getText().toString());
        cancel.performClick();
        type("80");
        idle(300);
        assertFalse(s.getLockOverlay().isShowing());

        // the photo pad draws its own keys: 1 2 3 / 4 5 6 / 7 8 9 / 0, one gap apart
        set("key_number", false);
        set("key_enable_pin_photo", true);
        relock(s);
        View pad = find(R.id.ios7_pin_password);
        // Taps one gap above, at, and one and two gaps below the pad's centre hit 2, 5, 8 and 0 in
        // the middle column.
        int gap = 100; // pin_r_btn_size + pin_left_right_padding
        for (int row : new int[] {-1, 0, 1, 2}) // 2 5 8 0
            tap(pad, pad.getWidth() / 2, pad.getHeight() / 2 + row * gap);
        idle(300);
        assertFalse(s.getLockOverlay().isShowing());
    }

    static void draw(LockPatternView v, int... cells) {
        // Cells 0 to 8 run row by row on a 3×3 grid, each one third of the view's width wide. Each
        // touch lands at the centre of its cell: the first as DOWN, the rest as MOVE.
        float w = v.getWidth() / 3f;
        for (int i = 0; i < cells.length; i++)
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, w * (cells[i] % 3 + 0.5f), w * (cells[i] / 3 + 0.5f));
    }

    static int lines(View v) {
        Canvas c = canvas();
        v.draw(c);
        // Draws the view on a fresh canvas and counts the line draws, which is how the path's
        // segments are seen.
        return shadowOf(c).getLinePaintHistoryCount();
    }

    @Test
    public void patternUnlocksWhenRight() {
        set("lock_pattern", "0125");
        KeyguardService s = lock();
        LockPatternView v = find(R.id.lock_pattern_view);
        // The diagonal 0, 4, 8 is not the stored 0125, so lifting the finger shows the wrong text.
        draw(v, 0, 4, 8);
        touch(v, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.VISIBLE, find(R.id.pattern_wrong_text).getVisibility());
        // The wrong path's two segments are still drawn at 1.9 s and gone by 2.1 s, and the lock
        // stays up.
        idle(1900);
        assertEquals(2, lines(v));
        idle(200);
        assertEquals(0, lines(v));
        assertTrue(s.getLockOverlay().isShowing());

        set("key_pattern_insivible", false);
        relock(s);
        v = find(R.id.lock_pattern_view);
        draw(v, 0, 1, 2, 5);
        // With key_pattern_insivible stored false, no lines are drawn during this drag. Lifting
        // the finger on the right pattern 0, 1, 2, 5 unlocks.
        assertEquals(0, lines(v));
        touch(v, MotionEvent.ACTION_UP, 0, 0);
        idle(300);
        assertFalse(s.getLockOverlay().isShowing());
    }

    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void cameraAndEmergencyLinks() {
        KeyguardService s = lock();
        find(R.id.camera_btn).performClick();
        // Without a PIN, the camera button starts the still-image camera and takes the lock down.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
        assertFalse(s.getLockOverlay().isShowing());

        // PIN, camera security and the lock's own wallpaper: TextActivity
        set("key_password", "1234");
        // With the telephony feature present and key_eme on, the emergency button is shown for the
        // PIN lock.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        set("key_eme", true);
        relock(s);
        find(R.id.camera_btn).performClick();
        Intent text = nextActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        assertTrue(s.getLockOverlay().isShowing());
        // With a PIN, the camera button goes through TextActivity. Built with that intent,
        // TextActivity is finishing right after create, and it has started the camera.
        assertTrue(Robolectric.buildActivity(TextActivity.class, text).create().get().isFinishing());
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());

        find(R.id.eme).performClick();
        text = nextActivity();
        // The emergency button's intent carries LockManagerView.extraKey, and TextActivity started
        // with it starts a dial intent.
        assertTrue(text.hasExtra(LockManagerView.extraKey));
        Robolectric.buildActivity(TextActivity.class, text).create();
        assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());
    }

    @Test
    public void lockStylesAndLiveLayer() {
        KeyguardService s = lock();
        for (int style = 0; style < 4; style++) {
            set("key_ios_style", style);
            relock(s);
            ViewPager pager = pager();
            // Styles 2 and 3 use CustomerViewPagerAlt. Even styles put the PIN page one pager
            // width to the right; odd styles put it one width to the left.
            assertEquals(style >= 2, pager instanceof CustomerViewPagerAlt);
            // pages sit side by side, the centre page at 0
            assertEquals(style % 2 == 0 ? 1 : -1, find(R.id.ios7_pin_password).getLeft() / pager.getWidth());
        }
        // The live view runs after a relock with the screen on and stops at screen off.
        screen(true);
        relock(s);
        LiveView live = find(R.id.liveView);
        assertTrue(live.isRunning());
        screen(false);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(live.isRunning());
        set("key_enable_animation", false);
        screen(true);
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(live.isRunning());
        set("key_enable_butter", true);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(live.isRunning());
    }

    @Test
    public void waterViewRipplesAndBuildsItsMesh() throws Exception {
        KeyguardService s = lock();
        LockScreenGLView water = (LockScreenGLView) ((LinearLayout) find(R.id.myview)).getChildAt(0);
        // A tap at x 80 records a ripple whose touchX is 80 divided by the GL view's width, with a
        // start time above 0.
        tap(root(), 80, 235);
        LockScene.Ripple ripple = LockScene.ripplePool.ripples.get(0);
        assertEquals(80f / water.getWidth(), ripple.touchX, 0.001f);
        assertTrue(ripple.startTime > 0);
        // what the GL thread does once it has a surface
        Field f = LockScreenGLView.class.getDeclaredField("renderer");
        f.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) f.get(water);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onDrawFrame(null);
        f = LockScreenGLView.class.getDeclaredField("scene");
        f.setAccessible(true);
        assertNotNull(f.get(water));

        set("key_enable_wake", false);
        relock(s);
        // With key_enable_wake off, the myview container holds no water view.
        assertEquals(0, ((LinearLayout) find(R.id.myview)).getChildCount());
    }

    @Test
    public void swipeBandsStopTheWrongWay() {
        KeyguardService s = lock();
        // With no PIN, a drag toward the PIN page springs back: after a second and a drawn frame
        // the pager rests on page 1 with no scroll.
        swipe(300, 40); // no PIN: toward the empty PIN page
        assertTrue(s.getLockOverlay().isShowing());
        idle(1000);
        frame();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(0, pager().getScrollX());

        set("key_password", "1234");
        set("key_ios_style", 1);
        relock(s);
        // With a PIN and style 1, this drag is held on page 1 without unlocking. The drag the
        // other way then pages on to 0.
        swipe(300, 40); // with a PIN, style 1: toward the unlock page on the right
        assertTrue(s.getLockOverlay().isShowing());
        assertEquals(1, pager().getCurrentItem());
        idle(1000);
        frame();
        swipe(40, 300); // and the next drag pages on to the PIN page
        assertEquals(0, pager().getCurrentItem());
    }
}
