/*
 * Exercises the launcher settings screen and the screens it opens: rows and title, switches that
 * flip stored keys and start or stop KeyguardService, text dialogs, share, rate and market links,
 * more settings, unlock sound, wallpapers, lock-screen widget, PIN entry and photo keys. Helpers
 * locate a row by its title, tag it with its list position and click it through the ListView; the
 * next started activity or service is then read from the Robolectric shadows. Dialog buttons are
 * pressed on the latest shown dialog. Most tests call launch() first, so the main field holds the
 * current launcher screen, and several read main's rows again after a child screen stores a
 * choice.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.app.Activity.RESULT_OK;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(); each call replaces it with a newly set-up screen.
     */
    LockScreenSettings main;

    /** Opens the launcher screen. */
    void launch() {
        main = Robolectric.setupActivity(LockScreenSettings.class);
    }

    /**
     * Reads the started intent's component class name; an intent with no component makes it throw.
     */
    static String cls(Intent started) {
        return started.getComponent().getClassName();
    }

    static String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The row with this title as the list shows it (position in its tag). */
    static View row(Activity a, String title) {
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The position is kept in the tag so tap can hand it to performItemClick.
            row.setTag(i);
            if (title.equals(text(row.findViewById(R.id.textValue))))
                return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Always clicks through the ListView with the row's position and id 0, so the screen's item
     * click listener handles it.
     */
    static Intent tap(Activity a, String title) {
        View row = row(a, title);
        ((ListView) a.findViewById(R.id.list)).performItemClick(row, (Integer) row.getTag(), 0);
        // Returns null when the tap started no activity, which the widget test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String value(Activity a, String title) {
        return text(row(a, title).findViewById(R.id.item_value));
    }

    static <T extends Activity> T open(Intent started, Class<T> cls) {
        assertEquals(cls.getName(), cls(started));
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /**
     * Presses the given button on the most recent dialog and returns that dialog so its other
     * views can still be read.
     */
    static Dialog click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /**
     * Drains the queue of started services and returns the last one, or null; a later call
     * therefore only sees services started since.
     */
    static Intent lastService(Activity a) {
        Intent last = null;
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; )
            last = i;
        return last;
    }

    /** Job 1. */
    @Test
    public void mainScreenShowsItsRowsTitleAndAd() {
        launch();
        View title = main.findViewById(R.id.title);
        assertEquals(s(R.string.app_name), text(title));
        // These rows show their content area.
        for (int res : new int[]{R.string.pre_lock_title, R.string.butterfly, R.string.device_name, R.string.more_app})
            assertEquals(View.VISIBLE, row(main, s(res)).findViewById(R.id.item_content).getVisibility());
        // The "Pin photo" row hides its check mark on a fresh launch.
        assertEquals(View.GONE, row(main, "Pin photo").findViewById(R.id.item_check).getVisibility());
        // The ad view is inserted as the first child of mainView.
        assertTrue(((ViewGroup) main.findViewById(R.id.mainView)).getChildAt(0) instanceof NativeExpressAdView);
        title.performClick();
        assertTrue(main.isFinishing());

        // A stored device name replaces the app name as the title on the next launch.
        LockScreenUtils.putString(ctx, "key_device_name", "My phone");
        launch();
        assertEquals("My phone", text(main.findViewById(R.id.title)));
    }

    /** Job 2. */
    @Test
    public void togglesFlipTheirKeysAndDriveTheService() {
        // Reports OpenGL ES 2.0 support (major version in the high 16 bits) to the device
        // configuration before launch.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(ctx.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        LockScreenUtils.putBoolean(ctx, "key_first_running", false);
        launch();
        String keyguard = KeyguardService.class.getName();
        // Launching with these settings starts KeyguardService.
        assertEquals(keyguard, cls(lastService(main)));
        // Titles and keys are parallel arrays: each switch's title at index i stores keys[i].
        int[] titles = {R.string.enable_water, R.string.live_animation, R.string.butterfly, R.string.blur_effect,
                R.string.enable_vibrator, R.string.pattern_invisible, R.string.random_pin, R.string.time_format_title,
                R.string.use_system_status_bar, R.string.enable_screen_title};
        String[] keys = {"key_enable_wake", "key_enable_animation", "key_enable_butter", "key_blur_effect",
                "enable_vibtate", "key_pattern_insivible", "key_number", "key_24_time_format",
                "key_use_system_status_bar", "key_enable_screen"};
        for (int i = 0; i < keys.length; i++) {
            CheckBox box = row(main, s(titles[i])).findViewById(R.id.item_switch);
            boolean was = box.isChecked();
            box.performClick();
            // The fallback is the old state, so the check fails unless the click wrote the flipped
            // value.
            assertEquals(keys[i], !was, LockScreenUtils.getBoolean(ctx, keys[i], was));
        }
        // Turning off the last switch, enable_screen, stops KeyguardService.
        assertEquals(keyguard, cls(shadowOf(main).getNextStoppedService()));
        // Clicking the row rather than its checkbox turns the lock back on and starts the service
        // again.
        row(main, s(R.string.enable_screen_title)).performClick();
        assertEquals(keyguard, cls(lastService(main)));

        // The high-priority dialog is tried with OK first, then with Cancel.
        for (int button : new int[]{R.id.ok, R.id.cancel}) {
            row(main, s(R.string.high_priority)).performClick();
            // The dialog is only read after the main looper has run 300 ms of posted work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(s(R.string.dlg_msg_high_priority),
                    text(click(button).findViewById(R.id.message)));
            if (button == R.id.ok) {
                // OK starts the service with the foreground action; clicking the row again sends
                // the background action.
                assertEquals("com.app.free.studio.FOREGROUND", lastService(main).getAction());
                row(main, s(R.string.high_priority)).performClick();
                assertEquals("com.app.free.studio.BACKGROUND", lastService(main).getAction());
            }
        }
        // After the final Cancel, high priority ends switched off.
        assertFalse(LockScreenUtils.getBoolean(ctx, "key_high_priority", true));
    }

    /** Job 3. */
    @Test
    public void textRowsEditTheirValues() {
        launch();
        LockScreenUtils.putString(ctx, "key_operator_name", "Op");
        // Each case: row title, text shown first, stored key, and what is stored when the text is
        // emptied; the operator name stores "", the other two fall back to their default strings.
        String[][] cases = {{s(R.string.operator_name), "Op", "key_operator_name", ""},
                {s(R.string.lock_text), s(R.string.unlock_text), "key_lock_text", s(R.string.unlock_text)},
                {s(R.string.device_name), s(R.string.app_name), "key_device_name", s(R.string.device_name)}};
        for (String[] c : cases) {
            tap(main, c[0]);
            EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_text);
            assertEquals(c[1], edit.getText().toString());
            edit.setText("");
            click(R.id.ok);
            assertEquals(c[3], LockScreenUtils.getString(ctx, c[2], null));
            tap(main, c[0]);
            edit.setText("New");
            click(R.id.ok);
            assertEquals("New", LockScreenUtils.getString(ctx, c[2], null));
        }
        // The device name entered last becomes the main screen's title.
        assertEquals("New", text(main.findViewById(R.id.title)));
    }

    /** Job 4. */
    @Test
    public void systemLockShareRateMoreAppsAndBack() {
        launch();
        tap(main, s(R.string.system_lock));
        click(R.id.ok);
        // OK on the system-lock dialog opens the system screen for setting a new password.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(main).getNextStartedActivity().getAction());
        Intent share = tap(main, s(R.string.share_to));
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://search?q=lock%20screen", tap(main, s(R.string.more_app)).getDataString());
        String market = "market://details?id=" + ctx.getPackageName();
        // Rating opens the market page of this package.
        assertEquals(market, tap(main, s(R.string.rate_this)).getDataString());
        LockScreenUtils.putBoolean(ctx, "key_rate", false);
        // With key_rate stored as false, back finishes the screen and no dialog is left showing.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        launch();
        // On the next launch back keeps the screen open and shows the rate dialog instead.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The dialog's OK button is labelled as the rate button; pressing it stores key_rate,
        // opens the market page and finishes.
        assertEquals(s(R.string.dlg_button_rate), text(click(R.id.ok).findViewById(R.id.ok)));
        assertTrue(LockScreenUtils.getBoolean(ctx, "key_rate", false));
        assertEquals(market, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    /**
     * Visibility of a row's check mark, which marks the currently selected entry.
     */
    static int check(Activity a, String title) {
        return row(a, title).findViewById(R.id.item_check).getVisibility();
    }

    /** Job 5. */
    @Test
    public void moreSettingsShowsTimesAndUninstalls() {
        launch();
        // Index 2 makes More settings show the third lock-screen-time entry.
        LockScreenUtils.putInt(ctx, "key_lock_screen_time", 2);
        MoreSettings more = open(tap(main, s(R.string.more)), MoreSettings.class);
        assertEquals(ctx.getResources().getStringArray(R.array.lock_screen_time)[2], value(more, s(R.string.lock_screen)));
        // With no admin set, the screen timeout row shows the first entry.
        assertEquals(ctx.getResources().getStringArray(R.array.screen_time_out)[0], value(more, s(R.string.screen_time_out)));
        assertEquals(LockScreenTime.class.getName(), cls(tap(more, s(R.string.lock_screen))));
        assertEquals(ScreenTimeOut.class.getName(), cls(tap(more, s(R.string.screen_time_out))));
        tap(more, s(R.string.uninstall_title));
        // Confirming uninstall starts ACTION_DELETE for "package:" plus this package name.
        click(R.id.ok);
        Intent delete = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:" + ctx.getPackageName(), delete.getAction() + " " + delete.getData());
    }

    /** Job 6. */
    @Test
    public void unlockSoundIsMarkedStoredAndShown() {
        launch();
        UnlockSoundSettings sound = open(tap(main, s(R.string.title_unlock_sound_setings)), UnlockSoundSettings.class);
        String[] names = ctx.getResources().getStringArray(R.array.unlock_sound);
        // Picking an entry stores its index (3) as the unlock sound, marks it and shows its name
        // on the main row.
        tap(sound, names[3]);
        assertEquals(3, LockScreenUtils.getUnlockSound(ctx));
        assertEquals(View.VISIBLE, check(sound, names[3]));
        assertEquals(names[3], value(main, s(R.string.title_unlock_sound_setings)));

        // The "Ring_11" row opens the system ringtone picker instead of choosing at once.
        Intent picker = tap(sound, "Ring_11");
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri ring = Uri.parse("content://ring/7");
        shadowOf(sound).receiveResult(picker, RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
        // The picked ringtone is stored as sound 11 together with its URI, and the mark moves from
        // entry 3 to "Ring_11".
        assertEquals(11, LockScreenUtils.getUnlockSound(ctx));
        assertEquals(ring.toString(), LockScreenUtils.getString(ctx, "key_ring_uri", ""));
        assertEquals(View.VISIBLE, check(sound, "Ring_11"));
        assertEquals(View.INVISIBLE, check(sound, names[3]));
        assertEquals("Ring_11", value(main, s(R.string.title_unlock_sound_setings)));

        // left before its sounds load
        Robolectric.buildActivity(UnlockSoundSettings.class).setup().destroy();
        // Running 500 ms of posted work after destroy lets any pending sound load reach the
        // destroyed screen; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Job 7. */
    @Test
    public void wallpaperRowsPickStoreAndMark() {
        launch();
        // Built with the intent main started, so the wallpaper screen gets the same extras as in
        // use.
        ActivityController<WallpaperSetings> screen = Robolectric.buildActivity(WallpaperSetings.class,
                tap(main, s(R.string.replace_wallpaper))).setup();
        WallpaperSetings wall = screen.get();
        String builtIn = s(R.string.use_iphone_wallpaper), gallery = s(R.string.gallery), crop = s(R.string.gallery_crop);
        // The built-in wallpaper row is marked before anything is picked.
        assertEquals(View.VISIBLE, check(wall, builtIn));
        tap(open(tap(wall, builtIn), IosWallpaper.class), "Wallpaper 3");

        Intent pick = tap(wall, gallery);
        shadowOf(wall).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        // A picked gallery file is stored by its path, and the mark moves to the gallery row.
        assertEquals("/sdcard/a.jpg", LockScreenUtils.getString(ctx, "key_gallery_wallpaper", ""));
        assertEquals(View.VISIBLE, check(wall, gallery));
        assertEquals(View.INVISIBLE, check(wall, builtIn));

        pick = tap(wall, crop);
        // For the crop row, the picked image is passed on to a crop activity with an output URI in
        // EXTRA_OUTPUT.
        shadowOf(wall).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/b.jpg")));
        Intent cropper = shadowOf(wall).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropper.getAction());
        Uri out = cropper.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        wall = screen.recreate().get(); // while the crop app is up
        shadowOf(wall).receiveResult(cropper, RESULT_OK, new Intent());
        // The crop result stores the output path and writes "" over the plain gallery path; the
        // null fallback shows the key holds "", not that it is absent.
        assertEquals(out.getPath(), LockScreenUtils.getString(ctx, "key_gallery_wallpaper_crop", ""));
        assertEquals("", LockScreenUtils.getString(ctx, "key_gallery_wallpaper", null));
        assertEquals(View.VISIBLE, check(wall, crop));
        assertEquals(View.INVISIBLE, check(wall, gallery));

        // The same built-in wallpaper again: its row is marked and the lock shows it.
        tap(open(tap(wall, builtIn), IosWallpaper.class), "Wallpaper 3");
        assertEquals(View.VISIBLE, check(wall, builtIn));
        assertEquals(View.INVISIBLE, check(wall, crop));
        // "Wallpaper 3" is index 2 of resIds, so the lock background must equal that bitmap.
        assertTrue(LockScreenUtils.loadBackground(ctx).sameAs(
                BitmapFactory.decodeResource(ctx.getResources(), IosWallpaper.resIds[2])));
    }

    /** Job 8. */
    @Test
    public void widgetIsPickedShownAndCleared() {
        // A real KeyguardService instance provides the widget host; binding to the service's
        // component returns its binder.
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, KeyguardService.class), service.onBind(null));
        // The host hands out widget id 7, and the widget manager knows id 7 as "Clock".
        shadowOf(service.getAppWidgetHost()).setAppWidgetIdToAllocate(7);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.label = "Clock";
        shadowOf(AppWidgetManager.getInstance(ctx)).putWidgetInfo(7, info);

        launch();
        WidgetSettings widgets = open(tap(main, s(R.string.widget)), WidgetSettings.class);
        // The hide-on-blank-click row starts nothing.
        assertNull(tap(widgets, s(R.string.hide_click_blank)));
        Intent pick = tap(widgets, s(R.string.choose_widget));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The pick request carries the id the host allocated.
        assertEquals(7, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        shadowOf(widgets).receiveResult(pick, RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // A successful pick stores id 7, and both the widget screen and main show its label.
        assertEquals(7, LockScreenUtils.getWidgetId(ctx));
        assertEquals("Clock", value(widgets, s(R.string.choose_widget)));
        assertEquals("Clock", value(main, s(R.string.widget)));

        // "None" returns to the main screen, resets the widget id to 0 and empties main's widget
        // row.
        assertEquals(LockScreenSettings.class.getName(), cls(tap(widgets, s(R.string.none))));
        assertEquals(0, LockScreenUtils.getWidgetId(ctx));
        assertEquals("", value(main, s(R.string.widget)));
    }

    /**
     * Finds a view by its id resource name, such as "pin_btn3", in the activity's package.
     */
    static View key(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /**
     * Clicks the pin_btn view named after each digit, in order.
     */
    static void press(Activity a, String digits) {
        for (char d : digits.toCharArray())
            key(a, "pin_btn" + d).performClick();
    }

    /** The prompt, after the pad's 100 ms clear. */
    void prompt(Activity a, int expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(s(expected), text(a.findViewById(R.id.enter_passcode)));
    }

    /** Job 9: a new PIN, entered twice. */
    @Test
    public void newPinIsEnteredTwice() {
        // With no PIN stored, the security row opens SecuritySettings directly.
        launch();
        SecuritySettings security = open(tap(main, s(R.string.security_settings_title)), SecuritySettings.class);
        PasswordVerify pin = open(tap(security, "4-digit PIN"), PasswordVerify.class);
        press(pin, "1234");
        // A first full entry asks for the PIN again; a different second entry (1239) shows the
        // try-again prompt.
        prompt(pin, R.string.re_enter_your_password);
        press(pin, "1239");
        prompt(pin, R.string.password_try_again);
        press(pin, "15");
        // With digits entered, the cancel button is labelled as delete.
        assertEquals(s(R.string.btn_delete_text), text(pin.findViewById(R.id.cancel)));
        pin.findViewById(R.id.cancel).performClick();
        // After deleting the 5, the pressed digits give 1234, which is stored and leads back to
        // the main screen.
        press(pin, "234");
        assertEquals("1234", LockScreenUtils.getString(ctx, "key_password", ""));
        assertEquals(LockScreenSettings.class.getName(), cls(shadowOf(pin).getNextStartedActivity()));
    }

    /** Job 9: the stored PIN is verified. */
    @Test
    public void storedPinIsVerified() {
        launch();
        LockScreenUtils.putString(ctx, "key_password", "1234");
        // With a PIN stored, the security row opens PasswordVerify first; a wrong PIN shows the
        // error prompt and the right one opens SecuritySettings.
        PasswordVerify pin = open(tap(main, s(R.string.security_settings_title)), PasswordVerify.class);
        press(pin, "1111");
        prompt(pin, R.string.error_password);
        press(pin, "1234");
        assertEquals(SecuritySettings.class.getName(), cls(shadowOf(pin).getNextStartedActivity()));
    }

    /** Job 9: photo mode puts a picked image on a PIN key or pattern dot. */
    @Test
    @SuppressWarnings("unchecked")
    public void photoModePutsAPickedImageOnAKey() {
        launch();
        // Each mode: row title, screen showing the keys, key view name and the key its image path
        // is stored under.
        Object[][] modes = {{"Pin photo", PasswordVerify.class, "pin_btn3", "key_photo_index3"},
                {"Pattern photo", PatternPhotoSettings.class, "pattern_btn4", "key_patphoto_index4"}};
        for (Object[] m : modes) {
            PhotoSettings photos = open(tap(main, (String) m[0]), PhotoSettings.class);
            Activity keys = open(tap(photos, s(R.string.photos_from_gallery)), (Class<Activity>) m[1]);
            View key = key(keys, (String) m[2]);
            key.performClick();
            // In photo mode a key click asks for an image with GET_CONTENT; the picked file is
            // then sent to a crop activity.
            Intent pick = shadowOf(keys).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(keys).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/face.jpg")));
            Intent crop = shadowOf(keys).getNextStartedActivity();
            assertEquals("file:///sdcard/face.jpg", crop.getDataString());
            Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(keys).receiveResult(crop, RESULT_OK, new Intent());
            // The crop output path is stored under the key's own index.
            assertEquals(out.getPath(), LockScreenUtils.getString(ctx, (String) m[3], ""));
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            key.draw(canvas);
            // Drawing the key must paint its first circle with a shader, which is how the stored
            // image shows on the key.
            assertNotNull(shadowOf(canvas).getDrawnCircle(0).paint.getShader());
        }
    }
}
