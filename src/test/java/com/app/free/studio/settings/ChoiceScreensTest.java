/*
 * Drives the settings choice screens through their list rows, as a user would, and checks what
 * each choice writes to the stored settings and shows back on the calling screen. The tap, value
 * and open helpers find a row by its title text, click it, read its value column and open the
 * activity it started with that same intent. Each test then reads the stored value through
 * LockScreenUtils or reopens the parent screen to see the new row value. The last test presses
 * every screen's back button and checks which parent activity is started.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChoiceScreensTest {
    /**
     * Application context used to read strings, arrays and stored settings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Taps the row with this title as a user would; returns the activity started by it, or null. */
    static Intent tap(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so it reflects the current stored values
            // without the screen being resumed.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                // performClick returns false when the row has no click listener of its own; the
                // list item click is then used, so screens wired either way can be tapped.
                if (!row.performClick())
                    list.performItemClick(row, i, i);
                // Returns null when the tap started nothing.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the text of the row's item_value view, the value column shown next to the title.
     */
    static String value(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString()))
                return ((TextView) row.findViewById(R.id.item_value)).getText().toString();
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Fails unless the started intent targets the expected class; then it builds and sets up that
     * activity with the intent so its extras reach it.
     */
    static <T extends Activity> T open(Intent next, Class<T> cls) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Job 6: lock style, slide style and unlock animation; the main screen's row follows. */
    @Test
    public void styleListsChangeTheMainScreenRows() {
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        // Each case holds the row title resource, the choice array resource and the screen that
        // row opens.
        Object[][] cases = {{R.string.lock_style_select, R.array.lock_style, LockStyleSelect.class},
                {R.string.slide_style, R.array.slide_style, SlideStyleSelect.class},
                {R.string.unlock_animation, R.array.unlock_animation, UnlockAnimaton.class}};
        for (Object[] c : cases) {
            String title = ctx.getString((Integer) c[0]);
            // The third entry (index 2) is chosen on every screen.
            String entry = ctx.getResources().getStringArray((Integer) c[1])[2];
            Activity list = open(tap(main, title), (Class<? extends Activity>) c[2]);
            tap(list, entry);
            // Reading main's row after the choice shows the main screen displays the newly stored
            // entry.
            assertEquals(entry, value(main, title));
        }
        // The unlock animation is stored as the chosen index, so entry 2 gives 2.
        assertEquals(2, LockScreenUtils.getUnlockAnimationStyle(ctx));
    }

    /** Job 7: a colour and a font per key, the unlock text size and the PIN size. */
    @Test
    public void colourFontAndSizeChoicesAreStoredForTheirReaders() {
        ColorSettings colors = Robolectric.setupActivity(ColorSettings.class);
        // Before any choice the unlock text colour row shows the default "Gray".
        assertEquals("Gray", value(colors, "Unlock text colour"));
        // The row opens another ColorSettings instance, now listing colours; picking "Red" stores
        // it as the ARGB int 0xffff3b30.
        tap(open(tap(colors, "Unlock text colour"), ColorSettings.class), "Red");
        assertEquals(0xffff3b30, LockScreenUtils.getInt(ctx, "key_unlock_text_color", 0));

        TextFontSelect fonts = Robolectric.setupActivity(TextFontSelect.class);
        assertEquals("Slide", value(fonts, "Lock text font"));
        assertEquals("Clock", value(fonts, "Clock font"));
        // The same "Sans bold" entry stores 4 under key_lock_text_font but 10 under
        // key_clock_font, so the number written depends on which key the font screen was opened
        // for.
        tap(open(tap(fonts, "Lock text font"), TextFontSelect.class), "Sans bold");
        assertEquals(4, LockScreenUtils.getInt(ctx, "key_lock_text_font", 0));
        tap(open(tap(fonts, "Clock font"), TextFontSelect.class), "Sans bold");
        assertEquals(10, LockScreenUtils.getInt(ctx, "key_clock_font", 0));

        tap(Robolectric.setupActivity(TextSizeSettings.class), "20 sp");
        TextView text = new TextView(ctx);
        // The stored size is applied with 2 as the fallback; the 20-pixel result holds when one sp
        // is one pixel on the test display.
        LockScreenUtils.applyTextSize(ctx, text, "key_unlock_text_new_size", 2);
        assertEquals(20f, text.getTextSize(), 0.01f);

        tap(Robolectric.setupActivity(PinSizeSettings.class), "120%");
        // The percentage is stored as a scale factor: "120%" becomes 1.2f, with 1f as the
        // fallback.
        assertEquals(1.2f, LockScreenUtils.getFloat(ctx, "key_pin_size", 1f), 0.001f);
    }

    /** Job 8: display switches write their keys. */
    @Test
    public void displaySwitchesWriteTheirKeys() {
        DisplaySettings display = Robolectric.setupActivity(DisplaySettings.class);
        tap(display, "Date");
        tap(display, "Emergency call");
        // The fallback is true, so false here proves the tap wrote the key rather than left it
        // unset.
        assertFalse(LockScreenUtils.getBoolean(ctx, "key_date_display", true));
        assertEquals(true, LockScreenUtils.getBoolean(ctx, "key_eme", false));
    }

    /** Job 9: lock screen time and screen timeout from More settings; the timeout needs device admin. */
    @Test
    public void timesFromMoreSettings() {
        // The controller is kept so pause().resume() can make More settings reload its row values.
        ActivityController<MoreSettings> more = Robolectric.buildActivity(MoreSettings.class).setup();
        String lockTime = ctx.getString(R.string.lock_screen), timeOut = ctx.getString(R.string.screen_time_out);
        // "30 seconds" is stored as a delay of 30000 ms.
        tap(open(tap(more.get(), lockTime), LockScreenTime.class), "30 seconds");
        assertEquals(30000, LockScreenUtils.getLockDelay(ctx));
        more.pause().resume();
        assertEquals("30 seconds", value(more.get(), lockTime));

        // Without device admin, choosing a timeout starts the admin request and stores 60000 ms as
        // the pending delay.
        Intent admin = tap(open(tap(more.get(), timeOut), ScreenTimeOut.class), "1 minute");
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(60000, LockScreenUtils.getLockDelayMs(ctx));
        more.pause().resume();
        // Without the admin granted, More settings falls back to the first entry.
        assertEquals("System default", value(more.get(), timeOut));
        // No screen timeout is stored while the admin is missing.
        assertEquals(0, LockScreenUtils.getScreenTimeOut(ctx));

        // Marks the app's DevicePolicy receiver as an active admin, so the next timeout choice can
        // take effect.
        shadowOf(ctx.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(ctx, DevicePolicy.class));
        // A fresh ScreenTimeOut screen, opened with no intent, now applies "1 minute" directly.
        tap(Robolectric.setupActivity(ScreenTimeOut.class), "1 minute");
        more.pause().resume();
        assertEquals("1 minute", value(more.get(), timeOut));
    }

    /** Every screen's back button goes to the screen it was opened from. */
    @Test
    public void backButtonsOpenTheParent() {
        // Each pair is a screen and the parent activity its back button must start.
        Class<?>[][] cases = {{LockStyleSelect.class, LockScreenSettings.class},
                {SlideStyleSelect.class, LockScreenSettings.class}, {UnlockAnimaton.class, LockScreenSettings.class},
                {SecuritySettings.class, LockScreenSettings.class}, {PhotoSettings.class, LockScreenSettings.class},
                {ColorSettings.class, LockScreenSettings.class}, {TextFontSelect.class, LockScreenSettings.class},
                {TextSizeSettings.class, LockScreenSettings.class}, {PinSizeSettings.class, LockScreenSettings.class},
                {DisplaySettings.class, LockScreenSettings.class}, {LockScreenTime.class, MoreSettings.class},
                {ScreenTimeOut.class, MoreSettings.class}, {IosWallpaper.class, WallpaperSetings.class}};
        for (Class<?>[] c : cases) {
            Activity screen = Robolectric.setupActivity((Class<? extends Activity>) c[0]);
            // The back button is the view with id back in each screen's layout.
            screen.findViewById(R.id.back).performClick();
            assertEquals(c[1].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
