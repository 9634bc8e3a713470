package android.support.v4.app;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.util.Log;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

/**
 * The app's own helper (not part of the support library): GL shaders, dp/sp units, the path of
 * a picked image and the package in front.
 */
public final class AppUtils {
    /**
     * Tag for the GL errors and compile failures logged below.
     */
    private static final String TAG = "AppUtils";

    /** Compiles a shader of the given type; its id, or 0 when it does not compile. */
    public static int loadShader(int type, String source) {
        // Needs a current GL context on the calling thread; 0 means no shader object was created,
        // so there is nothing to delete.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            // A shader that fails to compile is freed here, so callers only test for 0 and never
            // own a broken shader.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Logs every pending GL error after the named operation. */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one pending flag per call, so the loop drains them all; a flag left
        // behind would be reported by a later, unrelated check.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /** dp to pixels. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 is 4.5 + 0.5, giving 5 px. Negative dp are truncated toward zero instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The file path of a picked image, or null. */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file URI already holds the path. Any scheme other than file or content gives null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query may return null, or a cursor without the DATA column (index -1); both give
        // null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) return cursor.getString(column);
            }
            return null;
        } finally {
            // Runs on every return path, so the cursor is closed even when a path is found.
            cursor.close();
        }
    }

    /** Pixels to sp. */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Package name of the app in front (API 22+), "" when none is found. */
    public static String getForegroundPackage() {
        // Needs LockScreenUtils.init to have run first; otherwise the context here is null.
        Context context = LockScreenUtils.getAppContext();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) return "";
        long now = System.currentTimeMillis();
        // Only the last 10 seconds of events are searched; if nothing came to the front in that
        // window, the daily stats below are used.
        long begin = now - 10000;
        String top = "";
        UsageEvents events = usm.queryEvents(begin, now);
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    // Later events overwrite earlier ones, so the last app to move to the front
                    // wins.
                    top = event.getPackageName();
                }
            }
        }
        if (!"".equals(top)) return top;
        // Fallback: the package with the latest last-used time in the window. Stays "" when the
        // list is null or empty.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, now);
        if (stats != null) {
            long last = 0;
            for (UsageStats s : stats) {
                if (s.getLastTimeUsed() > last) {
                    last = s.getLastTimeUsed();
                    top = s.getPackageName();
                }
            }
        }
        return top;
    }
}
