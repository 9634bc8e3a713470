package com.app.free.studio.settings;

import static com.app.free.studio.settings.ChoiceScreensTest.open;
import static com.app.free.studio.settings.ChoiceScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Job 3: photo settings of the PIN and of the pattern, opened from the main screen. */
    @Test
    public void photoSettingsForPinAndPattern() {
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        PhotoSettings pin = open(tap(main, "Pin photo"), PhotoSettings.class);
        tap(pin, "Show photos");
        assertFalse(LockScreenUtils.isPinPhotoEnabled(ctx));
        tap(pin, "Dark photos");
        assertEquals(1, LockScreenUtils.getInt(ctx, "key_default", 2));
        Intent keys = tap(pin, "Photos from wallpapers");
        assertEquals(PasswordVerify.class.getName(), keys.getComponent().getClassName());
        assertEquals(7, keys.getIntExtra("requestCode", 0));
        assertTrue(keys.hasExtra("extra_setphoto"));

        PhotoSettings pattern = open(tap(main, "Pattern photo"), PhotoSettings.class);
        tap(pattern, "Plain photos");
        assertEquals(0, LockScreenUtils.getInt(ctx, "key_pattern_default", 2));
        assertEquals(1, LockScreenUtils.getInt(ctx, "key_default", 2));
        keys = tap(pattern, "Photos from gallery");
        assertEquals(PatternPhotoSettings.class.getName(), keys.getComponent().getClassName());
        assertEquals(7, keys.getIntExtra("requestCode", 0));
        assertFalse(keys.hasExtra("extra_setphoto"));
    }

    /** Job 4: a built-in wallpaper replaces the gallery one; a theme changes the main screen's background. */
    @Test
    public void builtInWallpaperAndTheme() {
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper", "/sdcard/picked.jpg");
        WallpaperSetings wallpapers = Robolectric.setupActivity(WallpaperSetings.class);
        tap(open(tap(wallpapers, ctx.getString(R.string.use_iphone_wallpaper)), IosWallpaper.class), "Wallpaper 3");
        assertEquals(2, LockScreenUtils.getInt(ctx, "key_set_wallpaper", 0));
        assertEquals("", LockScreenUtils.getString(ctx, "key_gallery_wallpaper", ""));

        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        tap(open(tap(main, ctx.getString(R.string.theme_select)), IosWallpaper.class), "Theme 3");
        assertEquals(2, LockScreenUtils.getInt(ctx, "key_set_theme", 1));
        assertEquals(IosWallpaper.themeBackgrounds[2],
                shadowOf(main.findViewById(R.id.backgroud_id).getBackground()).getCreatedFromResId());
    }

    /** Job 5: a PIN key takes a built-in wallpaper, cropped to the key's size, as its photo. */
    @Test
    public void wallpaperIsCroppedIntoAKeyPhoto() {
        CutView.configure(true, 2, false, true, true);
        Intent photos = new Intent(ctx, PasswordVerify.class).putExtra("requestCode", 7).putExtra("extra_setphoto", true);
        PasswordVerify verify = Robolectric.buildActivity(PasswordVerify.class, photos).setup().get();
        verify.findViewById(R.id.pin_btn1).performClick();
        Intent pick = shadowOf(verify).getNextStartedActivity();
        IosWallpaper wallpapers = open(pick, IosWallpaper.class);
        tap(wallpapers, "Wallpaper 2");
        shadowOf(verify).receiveResult(pick, shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());
        Intent crop = shadowOf(verify).getNextStartedActivity();
        CropSettings cropper = open(crop, CropSettings.class);
        shadowOf(verify).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        String path = LockScreenUtils.getString(ctx, "key_photo_index1", "");
        assertEquals(LockScreenUtils.getPhotoPath(ctx, "photo_1.png"), path);
        Bitmap photo = BitmapFactory.decodeFile(path);
        int size = ctx.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                - ctx.getResources().getInteger(R.integer.stroke_width);
        assertEquals(size, photo.getWidth());
        assertEquals(size, photo.getHeight());
        Bitmap source = BitmapFactory.decodeResource(ctx.getResources(), IosWallpaper.resIds[1]);
        assertEquals(source.getPixel(0, 0), photo.getPixel(size / 2, size / 2));
    }

    /** The crop keeps the middle of the image at the target's aspect ratio. */
    @Test
    public void cropKeepsTheMiddle() {
        Bitmap source = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 40; y < 80; y++)
            for (int x = 0; x < 40; x++)
                source.setPixel(x, y, Color.BLUE);
        Bitmap square = CropSettings.crop(source, 20, 20);
        assertEquals(20, square.getWidth());
        assertEquals(Color.RED, square.getPixel(10, 2));
        assertEquals(Color.BLUE, square.getPixel(10, 17));
        Bitmap wide = CropSettings.crop(source, 30, 10);
        assertEquals(10, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(15, 1));
        assertEquals(Color.BLUE, wide.getPixel(15, 8));
    }
}
