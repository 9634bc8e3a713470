/*
 * Wraps the app's settings, held in the default shared preferences, in typed getters and setters
 * with fixed keys and defaults. It also holds small routines for screen size, app lists, the
 * ongoing notification, file names, crop extras, and bitmap decoding, scaling and blurring.
 * Several settings are stored as choice indexes, which LOCK_DELAYS, SCREEN_TIME_OUTS, TEXT_SIZES
 * and the wallpaper resources turn into real values, so stored indexes must stay within those
 * arrays. Members that take no Context read the context that init stored, so init must run before
 * them. loadBackground calls decodeFile, which uses calculateInSampleSize; blurBitmap runs boxBlur
 * six times per image.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockManagerView;
import com.app.free.studio.view.LockPatternView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers over the app's settings (the default shared preferences) and a few bitmap and
 * intent routines. init(Application) keeps the application context for the no-argument members.
 */
public final class LockScreenUtils {

    /** Actions that hide the lock for a while (alarm alerts). */
    public static final String hideLockActions = "com.android.deskclock.ALARM_ALERT,"
            + "com.android.alarmclock.ALARM_ALERT,"
            + "com.google.android.deskclock.ALARM_ALERT,"
            + "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT,"
            + "com.htc.android.worldclock.ALARM_ALERT,"
            + "com.sonyericsson.alarm.ALARM_ALERT";

    /** Packages whose notifications are turned on at first start (per-app key = package name). */
    public static final String NOTIFICATION_KEYS = "com.android.mms,"
            + "com.google.android.apps.messaging,"
            + "com.android.phone,"
            + "com.android.dialer,"
            + "com.google.android.dialer,"
            + "com.android.email,"
            + "com.google.android.gm";

    /** Unlock text sizes in sp, indexed by the stored text size choice. */
    public static final float[] TEXT_SIZES = {12f, 14f, 16f, 18f, 20f, 22f, 24f};

    /**
     * Relock delays in ms, indexed by the key_lock_screen_time choice (0 to 4); for example,
     * choice 2 gives 30000 ms.
     */
    private static final int[] LOCK_DELAYS = {0, 5000, 30000, 60000, 300000};
    /**
     * Screen time-outs in ms, indexed by the key_screen_time_out choice (0 to 4); choice 0 gives 0
     * ms.
     */
    private static final int[] SCREEN_TIME_OUTS = {0, 10000, 30000, 60000, 120000};
    /**
     * The notification channel id used from API 26. Every notification here posts to this one
     * channel.
     */
    private static final String CHANNEL_ID = "lock_service";

    /**
     * Null until init runs. initDefaults, isCamSecurityEnabled and AppUtils.getForegroundPackage
     * read it, so each of them needs init first.
     */
    private static Context appContext;
    /**
     * A weak reference, so holding the lock view here does not keep it in memory once nothing else
     * refers to it.
     */
    private static WeakReference<LockManagerView> lockView;

    private LockScreenUtils() {
    }

    /**
     * The application context, not the Application object itself, so no Activity is held in this
     * static.
     */
    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    // ---- preferences ----

    public static SharedPreferences getPreferences(Context context) {
        // Every getter and setter below goes through this one preferences file, so a key written
        // by one screen is read by all others.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // The def value is returned only while the key is absent. A key stored under another type
        // makes the platform's getter throw ClassCastException.
        return getPreferences(context).getBoolean(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public static float getFloat(Context context, String key, float def) {
        return getPreferences(context).getFloat(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes to storage before it returns and blocks the calling thread; the setters
        // below do the same.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /** Writes the defaults the lock reads for its main keys, where nothing is stored yet. */
    public static void initDefaults() {
        // Only absent keys are written, so the user's choices survive repeated calls; all three go
        // out in one commit.
        SharedPreferences prefs = getPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Matches the default in isLockEnabled, so the lock is on with or without this write.
        if (!prefs.contains("key_enable_screen")) editor.putBoolean("key_enable_screen", true);
        // An index into IosWallpaper.resIds, which loadBackground reads when no gallery image can
        // be decoded.
        if (!prefs.contains("key_set_wallpaper")) editor.putInt("key_set_wallpaper", 0);
        if (!prefs.contains("key_set_theme")) editor.putInt("key_set_theme", 1);
        editor.commit();
    }

    // ---- settings ----

    public static boolean isLockEnabled(Context context) {
        return getBoolean(context, "key_enable_screen", true);
    }

    public static boolean isForegroundEnabled(Context context) {
        return getBoolean(context, "key_high_priority", false);
    }

    public static boolean isVibrateEnabled(Context context) {
        // The key is read as it is spelled; any other spelling would lose values stored under this
        // one.
        return getBoolean(context, "enable_vibtate", false);
    }

    public static boolean isCamSecurityEnabled() {
        // Reads through appContext, so init must have run.
        return getBoolean(appContext, "key_cam_security", true);
    }

    /** The photo-style PIN pad: on while PIN photos are enabled. */
    public static boolean isPinPhotoEnabled(Context context) {
        return getBoolean(context, "key_enable_pin_photo", true);
    }

    /** Keypad letters (ABC..WXYZ) belong to English keypads. */
    public static boolean isLetterSupported(Context context) {
        // Compares language codes only, so any English locale, whatever its country, shows
        // letters.
        return Locale.ENGLISH.getLanguage().equals(
                context.getResources().getConfiguration().locale.getLanguage());
    }

    /** The lock draws its own wallpaper (blur, GL wake view) from API 14. */
    public static boolean isWallpaperEnabled(Context context) {
        // Decided by API level alone; the context and any stored setting play no part.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** The lock overlay stays added and is only hidden/shown; off unless stored. */
    public static boolean isOverlayMode(Context context) {
        return getBoolean(context, "key_overlay_mode", false);
    }

    /** Devices before API 14. */
    public static boolean isLegacyMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isNotificationListenerSupported() {
        // API 18 and up.
        return Build.VERSION.SDK_INT >= 18;
    }

    /** The optional features (water effect, butterflies, extra rows) need API 14. */
    public static boolean areFeaturesEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Google Mobile Ads needs API 9. */
    public static boolean shouldShowAds(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** The system keyguard stays disabled while KeyguardService runs. */
    public static boolean isSystemLockDisabled(Context context) {
        // True exactly when KeyguardService.isRunning() is true; no preference is read.
        return KeyguardService.isRunning();
    }

    /** Stopping KeyguardService re-enables the system keyguard (its onDestroy). */
    public static void restoreSystemLock(Context context) {
        // Only stops the service; any further effect comes from the service's own shutdown.
        context.stopService(new Intent(context, KeyguardService.class));
    }

    /** Device-admin use: the screen time-out choice (0 = no auto-lock through the admin). */
    public static int getDeviceAdminMode(Context context) {
        // Returns the stored choice index (0 to 4), not milliseconds; getLockDelayMs gives the
        // time.
        return getScreenTimeOut(context);
    }

    public static int getLockStyle(Context context) {
        // The stored style choice; 0 while unset.
        return getInt(context, "key_ios_style", 0);
    }

    public static int getSlideStyle(Context context) {
        return getInt(context, "key_slide_stye", 0);
    }

    public static int getUnlockSound(Context context) {
        // The key is read as it is spelled; renaming it would drop stored choices.
        return getInt(context, "key_unlokc_sound", 0);
    }

    public static int getUnlockAnimationStyle(Context context) {
        return getInt(context, "key_unlock_animation_style", 0);
    }

    public static int getLockScreenTime(Context context) {
        return getInt(context, "key_lock_screen_time", 0);
    }

    /** The lock screen time choice in ms (relock delay after screen off). */
    public static int getLockDelay(Context context) {
        // Reads key_lock_screen_time, not the screen time-out. A stored index outside 0 to 4
        // throws ArrayIndexOutOfBoundsException.
        return LOCK_DELAYS[getLockScreenTime(context)];
    }

    public static int getScreenTimeOut(Context context) {
        return getInt(context, "key_screen_time_out", 0);
    }

    /** The screen time-out choice in ms (0 = no auto-lock). */
    public static int getLockDelayMs(Context context) {
        // Reads key_screen_time_out. For example, choice 1 gives 10000 ms, and indexes outside 0
        // to 4 throw.
        return SCREEN_TIME_OUTS[getScreenTimeOut(context)];
    }

    /** 0 none, 1 PIN (key_password set), 2 pattern (lock_pattern set). */
    public static int getSecurityStyle(Context context) {
        // The PIN is tested first, so when both a password and a pattern are stored the result is
        // 1.
        if (!"".equals(getString(context, "key_password", ""))) return 1;
        if (!"".equals(getString(context, "lock_pattern", ""))) return 2;
        return 0;
    }

    /** Index into R.array.security_settings: none, 4-digit PIN, 6-digit PIN, pattern. */
    public static int getSecurityIndex(Context context, int style) {
        // A 6-character password gives 2, and any other length (4, for example) gives 1. Style 2
        // gives 3, and every other style gives 0.
        if (style == 1) return getString(context, "key_password", "").length() == 6 ? 2 : 1;
        if (style == 2) return 3;
        return 0;
    }

    public static int getDefaultLockTextRes(Context context) {
        // Always the same string resource; the context is not used.
        return R.string.unlock_text;
    }

    public static int getWidgetId(Context context) {
        return getInt(context, "key_widget_id", 0);
    }

    public static String getWidgetName(Context context) {
        return getString(context, "key_widget_name", "");
    }

    public static String getVerifyCode(Context context) {
        return getString(context, "key_verify_code", "");
    }

    public static String getStoredHelp(Context context) {
        return getString(context, "key_help", "");
    }

    /** Puts back the statics the settings screens change to the lock screen's state. */
    public static void prepareLockState() {
        // Both flags are static and shared by every instance. The settings screens turn them on,
        // and this sets both back to false before the lock uses those views.
        CutView.passcodeMode = false;
        LockPatternView.editMode = false;
    }

    /** Keeps the lock view that is showing. */
    public static void attachLock(LockManagerView view) {
        // Replaces any earlier reference; only the latest view is kept.
        lockView = new WeakReference<LockManagerView>(view);
    }

    // ---- screen, views, activities ----

    public static int getScreenWidth(Context context) {
        // Pixels of the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Sets the text size from the stored index into TEXT_SIZES. */
    public static void applyTextSize(Context context, TextView textView, String key, int defaultIndex) {
        // The stored index must be 0 to 6, the range of TEXT_SIZES; for example, index 2 gives 16
        // sp.
        int index = getInt(context, key, defaultIndex);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[index]);
    }

    /** "0".."n-1" in random order. */
    public static String[] randomDigits(int n) {
        // For n = 10 the result is "0" to "9" in shuffled order, for example a keypad layout; n =
        // 0 gives an empty array.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < n; i++) list.add(String.valueOf(i));
        Collections.shuffle(list);
        return list.toArray(new String[n]);
    }

    /** Cells a widget takes: (size in dp + 30) / 70 on each side. */
    public static int[] getWidgetSpan(Context context, AppWidgetProviderInfo info) {
        float density = context.getResources().getDisplayMetrics().density;
        // minWidth and minHeight are pixels, so dividing by density gives dp. For example, 500 px
        // at density 2 is 250 dp.
        int w = (int) (info.minWidth / density);
        int h = (int) (info.minHeight / density);
        // 250 dp gives (250 + 30) / 70 = 4 cells, and 40 dp gives 1. Any size below 40 dp would
        // give 0, so max lifts it to 1.
        return new int[]{Math.max(1, (w + 30) / 70), Math.max(1, (h + 30) / 70)};
    }

    public static void openActivity(Activity activity, Class<?> cls, boolean finishThis) {
        activity.startActivity(new Intent(activity, cls));
        // The transition applies to the startActivity call just before it, so it must come after
        // that call and before finish.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if (finishThis) activity.finish();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Launchable apps sorted by label. */
    public static List<ResolveInfo> getAppList(Context context) {
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Copied into a new list, so the sort below does not reorder the list returned by
        // PackageManager.
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>(pm.queryIntentActivities(intent, 0));
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                // Case-insensitive by label. Labels are loaded again on each comparison, so
                // sorting cost grows with label loading.
                return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
            }
        });
        return apps;
    }

    // ---- notifications ----

    public static Notification buildNotification(Context context) {
        return newBuilder(context, R.string.dlg_msg_high_priority).build();
    }

    public static Notification buildNewNotification(Context context) {
        Notification.Builder builder = newBuilder(context, R.string.enable_screen_title);
        // PRIORITY_MIN only takes effect before API 26; from then on the channel's importance
        // decides.
        builder.setPriority(Notification.PRIORITY_MIN);
        return builder.build();
    }

    private static Notification.Builder newBuilder(Context context, int textRes) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id again does not throw, so each build can call
            // this.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, LockScreenSettings.class);
        // NEW_TASK lets the settings screen start from a non-Activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is the same for both notifications, so they share one PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes it. FLAG_IMMUTABLE keeps its intent from being filled in
        // by the sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the notification from being swiped away while it is posted.
        return builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
    }

    // ---- files and crop ----

    public static String getPhotoPath(Context context, String name) {
        // The app-private files directory; getWallpaperPath builds its paths in the same place.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static String getWallpaperPath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static String getPhotoFileName(String index) {
        // For example, index "3" gives photo_3.png.
        return "photo_" + index + ".png";
    }

    public static String getPatternPhotoFileName(String index) {
        return "pattern_photo_" + index + ".png";
    }

    /**
     * Read and written only inside the synchronized newWallpaperFileName.
     */
    private static long lastWallpaperTime;

    public static synchronized String newWallpaperFileName() {
        // Two calls in the same millisecond get different names. At time 1000, the first call
        // gives wallpaper_1000.jpg and the second gives wallpaper_1001.jpg, and names keep rising
        // even if the clock steps back.
        long time = Math.max(System.currentTimeMillis(), lastWallpaperTime + 1);
        lastWallpaperTime = time;
        return "wallpaper_" + time + ".jpg";
    }

    public static void setCropExtras(Intent intent, Uri output, int width, int height) {
        // The crop flag is the string "true". The aspect ratio and the output size are both width
        // by height, so the crop keeps the target shape.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The enum's name, "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    // ---- bitmaps ----

    /** The lock wallpaper: the cropped gallery image, else the gallery image, else the built-in one. */
    public static Bitmap loadBackground(Context context) {
        // The cropped path comes first and the uncropped one second; unset keys read as "" and are
        // skipped.
        String[] paths = {getString(context, "key_gallery_wallpaper_crop", ""),
                getString(context, "key_gallery_wallpaper", "")};
        for (String path : paths) {
            if ("".equals(path)) continue;
            Bitmap bitmap = decodeFile(path, getScreenWidth(context), getScreenHeight(context));
            // A path that fails to decode falls through to the next one, and then to the built-in
            // image.
            if (bitmap != null) return bitmap;
        }
        InputStream in = context.getResources().openRawResource(
                IosWallpaper.resIds[getInt(context, "key_set_wallpaper", 0)]);
        try {
            // May return null when the resource does not decode; the stream is closed either way,
            // and a failed close is ignored.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file leaves outWidth not positive, so the full decode is
        // skipped.
        if (options.outWidth <= 0) return null;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Decodes at the reduced size chosen from the screen, which keeps large gallery images
        // from filling memory.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getAssetBitmap(Context context, String name) throws IOException {
        // A missing asset throws IOException to the caller. The stream is closed in finally even
        // when decoding fails.
        InputStream in = context.getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** Largest power of two that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000 by 6000 image with a 1000 by 1500 request has halves 2000 and 3000.
            // The size goes 1 to 2 (3000 ≥ 1500, 2000 ≥ 1000), then 2 to 4 (1500 ≥ 1500, 1000 ≥
            // 1000), then stops at 4 (750 < 1500), and the image decodes at 1000 by 1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept; the bitmap is stretched to exactly width by height.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales to the width, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // For example, 1080 by 1920 scaled to width 540 gives round(1920 × 540 / 1080) = 960; a
        // result of 0 is raised to 1.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A blurred copy: three box-blur passes on each axis (close to a gaussian blur). */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        int w = source.getWidth();
        int h = source.getHeight();
        // A quarter of the shorter side is too much; an eighth clamped to 1 to 8 is used. A 1080
        // by 1920 image gives 8, a 40 by 40 one gives 5, and a 4 by 4 one gives 1.
        int radius = Math.max(1, Math.min(8, Math.min(w, h) / 8));
        int[] pixels = new int[w * h];
        // A second buffer of the same size, because a pass cannot read and write the same array;
        // memory is two ints per pixel.
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            // Each round blurs rows from pixels into temp, then columns from temp back into
            // pixels, so after three rounds the result sits in pixels.
            boxBlur(temp, pixels, w, h, radius, false);
        }
        // Always ARGB_8888, whatever the source's config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        // Rows are contiguous (step 1, starting at line × w); columns step by the width, starting
        // at the column index.
        int step = horizontal ? 1 : w;
        // The window holds 2r + 1 pixels. Each output is the sum divided by div, truncated, so no
        // channel exceeds 255.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // The first window repeats the edge pixel for indices below 0. With r = 1 it sums
                // p[0], p[0] and p[1].
                int p = in[start + Math.min(len - 1, Math.max(0, i)) * step];
                // Alpha uses >>> so its top bit is not sign-extended; the other channels are
                // masked to 8 bits.
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // After writing position i, the window slides one step: it adds the pixel at i + r
                // + 1, clamped to the last one, and drops the pixel at i − r, clamped to 0. With r
                // = 1 at i = 0, it adds p[2] and drops p[0], giving p[0], p[1], p[2] for i = 1.
                int p1 = in[start + Math.min(len - 1, i + r + 1) * step];
                int p0 = in[start + Math.max(0, i - r) * step];
                a += (p1 >>> 24) - (p0 >>> 24);
                red += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }
}
