/*
 * Exercises the photo and wallpaper screens through Robolectric with native graphics, so bitmaps
 * are really drawn and pixel colours can be compared. Tests start from the main settings screen or
 * build an activity from an intent, using the open and tap helpers from ChoiceScreensTest. Results
 * from the gallery, crop app, wallpaper picker and crop screen are fed back by hand with shadow
 * receiveResult. takeWallpaper walks the picker-then-crop chain for the key last tapped, and drawn
 * samples a key's pixel where its photo shows. Stored settings are read back through
 * LockScreenUtils keys.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.ChoiceScreensTest.open;
import static com.app.free.studio.settings.ChoiceScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Job 3: the PIN's photo settings; a gallery photo, cut by the crop app, shows on its key, also when the page opens again. */
    @Test
    public void galleryPhotoOnAPinKey() throws IOException {
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        PhotoSettings pin = open(tap(main, "Pin photo"), PhotoSettings.class);
        // This tap toggles the pin-photo flag, which reads false afterwards.
        tap(pin, "Show photos");
        assertFalse(LockScreenUtils.isPinPhotoEnabled(ctx));
        tap(pin, "Dark photos");
        // "Dark photos" stores 1 under key_default; the default passed, 2, shows the key was
        // written.
        assertEquals(1, LockScreenUtils.getInt(ctx, "key_default", 2));
        Intent keys = tap(pin, "Photos from gallery");
        // The keys page is opened with request code 7 and, unlike the pattern flow below, without
        // extra_setphoto.
        assertEquals(7, keys.getIntExtra("requestCode", 0));
        assertFalse(keys.hasExtra("extra_setphoto"));
        PasswordVerify verify = open(keys, PasswordVerify.class);
        // In this mode a key click starts an activity for picking an image, and its result is
        // supplied by hand.
        verify.findViewById(R.id.pin_btn3).performClick();
        Intent pick = shadowOf(verify).getNextStartedActivity();
        shadowOf(verify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/face.jpg")));
        Intent crop = shadowOf(verify).getNextStartedActivity();
        // A 74x74 solid blue PNG is written to the path the crop intent named in EXTRA_OUTPUT,
        // leaving the file the way a crop app would.
        Bitmap face = Bitmap.createBitmap(74, 74, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty, so the page must read the cropped image from the output
        // file.
        shadowOf(verify).receiveResult(crop, Activity.RESULT_OK, new Intent());
        int darkBlue = 0xff00007f; // the blue photo under the half-black veil of "Dark photos"
        // Worked number: the blue channel 255 under a half-black veil gives about 127, which is
        // 0x7f, with red and green at 0.
        assertEquals(darkBlue, drawn(verify, R.id.pin_btn3));
        // Reopening the page from the same intent checks that the photo comes back from storage,
        // not from the first page's memory.
        assertEquals(darkBlue, drawn(open(keys, PasswordVerify.class), R.id.pin_btn3));
    }

    /** Job 3: the pattern's photo settings; a built-in wallpaper, cropped, shows on its dot, also when the page opens again. */
    @Test
    public void wallpaperOnAPatternDot() {
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        // Set beforehand, so the asserts below can show that the pattern's choice leaves it at 1.
        LockScreenUtils.putInt(ctx, "key_default", 1); // the PIN keys' look, which the pattern's choice leaves alone
        PhotoSettings pattern = open(tap(main, "Pattern photo"), PhotoSettings.class);
        tap(pattern, "Plain photos");
        // "Plain photos" stores 0 under key_pattern_default.
        assertEquals(0, LockScreenUtils.getInt(ctx, "key_pattern_default", 2));
        assertEquals(1, LockScreenUtils.getInt(ctx, "key_default", 2));
        Intent dots = tap(pattern, "Photos from wallpapers");
        assertEquals(7, dots.getIntExtra("requestCode", 0));
        // The dot pages carry extra_setphoto as well as request code 7.
        assertTrue(dots.hasExtra("extra_setphoto"));
        PatternPhotoSettings photos = open(dots, PatternPhotoSettings.class);
        photos.findViewById(R.id.pattern_btn4).performClick();
        takeWallpaper(photos, "Wallpaper 3");
        // "Wallpaper 3" is index 2 of resIds; the assert treats the dot's sampled point as the
        // same colour as this image's corner pixel.
        int wallpaper = BitmapFactory.decodeResource(ctx.getResources(), IosWallpaper.resIds[2]).getPixel(0, 0);
        assertEquals(wallpaper, drawn(photos, R.id.pattern_btn4));
        assertEquals(wallpaper, drawn(open(dots, PatternPhotoSettings.class), R.id.pattern_btn4));
    }

    /** The key just tapped on the page takes the named built-in wallpaper, through IosWallpaper and CropSettings. */
    private static void takeWallpaper(Activity page, String name) {
        // The page must have just started the wallpaper picker. The picker's result code and
        // intent go back to the page, which then starts the crop screen, and the crop screen's
        // result goes back in turn.
        Intent pick = shadowOf(page).getNextStartedActivity();
        IosWallpaper wallpapers = open(pick, IosWallpaper.class);
        tap(wallpapers, name);
        shadowOf(page).receiveResult(pick, shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());
        Intent crop = shadowOf(page).getNextStartedActivity();
        CropSettings cropper = open(crop, CropSettings.class);
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The colour a key draws above its label, where its photo shows. */
    private static int drawn(Activity page, int id) {
        View key = page.findViewById(id);
        // Renders the key off-screen at its laid-out size and samples the centre column one fifth
        // down; for a 100x100 key that is (50, 20). The key must be laid out, since createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(key.getWidth(), key.getHeight(), Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(bitmap));
        return bitmap.getPixel(key.getWidth() / 2, key.getHeight() / 5);
    }

    /** Job 4: a built-in wallpaper replaces the gallery one; a theme changes the main screen's background. */
    @Test
    public void builtInWallpaperAndTheme() {
        // A gallery wallpaper path is preset so the test can see that picking a built-in one
        // clears it.
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper", "/sdcard/picked.jpg");
        WallpaperSetings wallpapers = Robolectric.setupActivity(WallpaperSetings.class);
        tap(open(tap(wallpapers, ctx.getString(R.string.use_iphone_wallpaper)), IosWallpaper.class), "Wallpaper 3");
        // "Wallpaper 3" is stored as the zero-based index 2, and the gallery path is reset to "".
        assertEquals(2, LockScreenUtils.getInt(ctx, "key_set_wallpaper", 0));
        assertEquals("", LockScreenUtils.getString(ctx, "key_gallery_wallpaper", ""));

        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        tap(open(tap(main, ctx.getString(R.string.theme_select)), IosWallpaper.class), "Theme 3");
        assertEquals(2, LockScreenUtils.getInt(ctx, "key_set_theme", 1));
        // getCreatedFromResId reports the drawable resource the background was loaded from, so
        // this checks that the third theme background was applied.
        assertEquals(IosWallpaper.themeBackgrounds[2],
                shadowOf(main.findViewById(R.id.backgroud_id).getBackground()).getCreatedFromResId());
    }

    /** Job 5: a PIN key takes a built-in wallpaper, cropped to the key's size, as its photo. */
    @Test
    public void wallpaperIsCroppedIntoAKeyPhoto() {
        // These are static flags shared by every CutView. LockViewsTest marks the first and fourth
        // arguments as showing photos and PIN mode, and both are on here.
        CutView.configure(true, 0, false, true, true);
        // The activity is built straight from an intent in photo-setting mode (request code 7 plus
        // extra_setphoto), skipping the main screen.
        Intent photos = new Intent(ctx, PasswordVerify.class).putExtra("requestCode", 7).putExtra("extra_setphoto", true);
        PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, photos).setup().get();
        verify.findViewById(R.id.pin_btn1).performClick();
        takeWallpaper(verify, "Wallpaper 2");

        // The cropped photo for key 1 is saved as photo_1.png under the app's photo path, and that
        // path is stored under key_photo_index1.
        String path = LockScreenUtils.getString(ctx, "key_photo_index1", "");
        assertEquals(LockScreenUtils.getPhotoPath(ctx, "photo_1.png"), path);
        Bitmap photo = BitmapFactory.decodeFile(path);
        // The expected side is the PIN key size in pixels minus the stroke width.
        int size = ctx.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                - ctx.getResources().getInteger(R.integer.stroke_width);
        assertEquals(size, photo.getWidth());
        assertEquals(size, photo.getHeight());
        Bitmap source = BitmapFactory.decodeResource(ctx.getResources(), IosWallpaper.resIds[1]);
        // "Wallpaper 2" is resIds[1]; the centre of the cropped photo is compared with the
        // source's corner pixel.
        assertEquals(source.getPixel(0, 0), photo.getPixel(size / 2, size / 2));
        assertEquals(source.getPixel(0, 0), drawn(verify, R.id.pin_btn1));
    }

    /** The crop keeps the middle of the image at the target's aspect ratio. */
    @Test
    public void cropKeepsTheMiddle() {
        // A 40x80 source whose top half is red and bottom half is blue.
        Bitmap source = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 40; y < 80; y++)
            for (int x = 0; x < 40; x++)
                source.setPixel(x, y, Color.BLUE);
        // Worked: a 1:1 target keeps the middle 40x40 (rows 20..59) and scales by 0.5, so rows
        // 0..9 are red and rows 10..19 are blue; y=2 is red and y=17 is blue.
        Bitmap square = CropSettings.crop(source, 20, 20);
        assertEquals(20, square.getWidth());
        assertEquals(Color.RED, square.getPixel(10, 2));
        assertEquals(Color.BLUE, square.getPixel(10, 17));
        // A 3:1 target keeps about 13 rows around y=40 and scales them to 10, so the top rows are
        // red and the bottom rows blue.
        Bitmap wide = CropSettings.crop(source, 30, 10);
        assertEquals(10, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(15, 1));
        assertEquals(Color.BLUE, wide.getPixel(15, 8));
    }
}
