/*
 * Checks the LockScreenUtils readers against values stored through its own put methods. It covers
 * the defaults when nothing is stored and the index tables for the two delays. It also checks how
 * a stored PIN or pattern picks the security style and list entry, the order in which wallpaper
 * sources are tried, and the extras and names used for cropping and photo files.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.settings.IosWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LockScreenUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void emptySettingsGiveTheDefaults() {
        // With nothing stored, both delays are 0, the security style and index are 0, the widget
        // id is 0 with an empty name, and the lock counts as enabled.
        assertEquals(0, LockScreenUtils.getLockDelay(ctx));
        assertEquals(0, LockScreenUtils.getLockDelayMs(ctx));
        assertEquals(0, LockScreenUtils.getSecurityStyle(ctx));
        assertEquals(0, LockScreenUtils.getSecurityIndex(ctx, 0));
        assertEquals(0, LockScreenUtils.getWidgetId(ctx));
        assertEquals("", LockScreenUtils.getWidgetName(ctx));
        assertTrue(LockScreenUtils.isLockEnabled(ctx));
    }

    @Test
    public void delayIndexesMapToMilliseconds() {
        // The same index i in key_lock_screen_time and key_screen_time_out maps to lock[i] and
        // timeOut[i] ms. For example, 2 gives 30000 in both, and 4 gives 300000 and 120000.
        int[] lock = {0, 5000, 30000, 60000, 300000};
        int[] timeOut = {0, 10000, 30000, 60000, 120000};
        for (int i = 0; i < 5; i++) {
            LockScreenUtils.putInt(ctx, "key_lock_screen_time", i);
            LockScreenUtils.putInt(ctx, "key_screen_time_out", i);
            assertEquals(lock[i], LockScreenUtils.getLockDelay(ctx));
            assertEquals(timeOut[i], LockScreenUtils.getLockDelayMs(ctx));
        }
    }

    @Test
    public void securityStyleAndIndexFollowStoredPinOrPattern() {
        // A pattern is expected to map to the last entry of security_settings.
        int last = ctx.getResources().getStringArray(R.array.security_settings).length - 1;
        LockScreenUtils.putString(ctx, "lock_pattern", "01258");
        // A stored pattern alone gives style 2.
        assertEquals(2, LockScreenUtils.getSecurityStyle(ctx));
        assertEquals(last, LockScreenUtils.getSecurityIndex(ctx, 2));
        // A stored PIN wins over a pattern; its length picks the 4- or 6-digit entry.
        LockScreenUtils.putString(ctx, "key_password", "1234");
        assertEquals(1, LockScreenUtils.getSecurityStyle(ctx));
        // For style 1, a 4-digit PIN picks entry 1 and a 6-digit PIN picks entry 2.
        assertEquals(1, LockScreenUtils.getSecurityIndex(ctx, 1));
        LockScreenUtils.putString(ctx, "key_password", "123456");
        assertEquals(2, LockScreenUtils.getSecurityIndex(ctx, 1));
    }

    @Test
    public void backgroundIsCropThenGalleryThenBuiltIn() throws Exception {
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper", png("g.png", 30, 20));
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper_crop", png("c.png", 10, 40));
        // The width tells which file was decoded: 10 for the crop, 30 for the gallery image.
        assertEquals(10, LockScreenUtils.loadBackground(ctx).getWidth());
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper_crop", "");
        assertEquals(30, LockScreenUtils.loadBackground(ctx).getWidth());
        LockScreenUtils.putString(ctx, "key_gallery_wallpaper", "");
        // With both paths empty, key_set_wallpaper 1 selects IosWallpaper.resIds[1]. Its size is
        // compared with a direct decode of the same raw resource.
        LockScreenUtils.putInt(ctx, "key_set_wallpaper", 1);
        Bitmap builtIn = BitmapFactory.decodeStream(ctx.getResources().openRawResource(IosWallpaper.resIds[1]));
        Bitmap bg = LockScreenUtils.loadBackground(ctx);
        assertEquals(builtIn.getWidth(), bg.getWidth());
        assertEquals(builtIn.getHeight(), bg.getHeight());
    }

    @Test
    public void cropExtrasAndPhotoPaths() {
        Intent intent = new Intent();
        Uri out = Uri.fromFile(new File(LockScreenUtils.getPhotoPath(ctx, LockScreenUtils.getPhotoFileName("3"))));
        // The aspect and output extras both take the given 200 by 100, and crop is the string
        // "true".
        LockScreenUtils.setCropExtras(intent, out, 200, 100);
        assertEquals("true", intent.getStringExtra("crop"));
        assertEquals(200, intent.getIntExtra("aspectX", 0));
        assertEquals(100, intent.getIntExtra("aspectY", 0));
        assertEquals(200, intent.getIntExtra("outputX", 0));
        assertEquals(100, intent.getIntExtra("outputY", 0));
        assertEquals(out, intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Photo files sit directly in the app's files directory.
        assertEquals(ctx.getFilesDir(), new File(out.getPath()).getParentFile());
        // Names differ between PIN and pattern photos, between indexes, and between two successive
        // new wallpaper names.
        assertNotEquals(LockScreenUtils.getPhotoFileName("3"), LockScreenUtils.getPatternPhotoFileName("3"));
        assertNotEquals(LockScreenUtils.getPhotoFileName("3"), LockScreenUtils.getPhotoFileName("4"));
        assertNotEquals(LockScreenUtils.newWallpaperFileName(), LockScreenUtils.newWallpaperFileName());
    }

    /**
     * Writes a blank w×h PNG and returns its absolute path for the wallpaper settings.
     */
    private String png(String name, int w, int h) throws Exception {
        File file = new File(ctx.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
