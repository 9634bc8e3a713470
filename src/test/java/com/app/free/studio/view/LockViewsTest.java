/*
 * Tests the lock-screen views directly inside a plain Robolectric activity: the pattern and PIN
 * pad of the verify layout, SwipeListView, DigitalClockView, CutView and LiveView. Views are
 * attached with show and driven with synthetic MotionEvents in root coordinates. They are checked
 * through visibility and text, or by drawing into Lines, a Canvas that counts line calls and
 * shaded circles. nextTaskIn measures how far ahead the main looper's next task is, which shows a
 * posted unlock. Settings are written through LockScreenUtils before each view is created.
 */
package com.app.free.studio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockViewsTest {
    /**
     * A fresh activity for each test instance; its application context carries the settings.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Context ctx = activity.getApplicationContext();

    /** Counts the path segments a view draws, and the circles filled with a picture. */
    static class Lines extends Canvas {
        int count, photos;
        /**
         * Every drawLine is counted, so count stands for the drawn pattern path.
         */
        @Override public void drawLine(float a, float b, float c, float d, Paint p) { count++; }
        /**
         * A circle drawn with a shader on its paint is counted as a photo.
         */
        @Override public void drawCircle(float x, float y, float r, Paint p) { if (p.getShader() != null) photos++; }
    }

    private static int lines(View v) {
        Lines c = new Lines();
        v.draw(c);
        return c.count;
    }

    /**
     * The view is set as content inside a FrameLayout, and queued tasks run so that layout has
     * given real sizes and positions before any touch.
     */
    private View show(View v) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(v);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    private static void touch(View root, int action, float x, float y) {
        // Each event is dispatched from the root, so the hierarchy routes it as it would a real
        // touch.
        root.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Drags through the cells (row*3+column) of the lock's pattern view, in root coordinates. */
    private static void drag(View root, View pv, int... cells) {
        float x = 0, y = 0;
        // Sums left and top up the parent chain to turn pattern-view positions into root
        // coordinates; pv must lie inside root.
        for (View v = pv; v != root; v = (View) v.getParent()) { x += v.getLeft(); y += v.getTop(); }
        // Cell centres: for cell 5 in a 300x300 view, x = 100*(2+0.5) = 250 and y = 100*(1+0.5) =
        // 150.
        float cw = pv.getWidth() / 3f, ch = pv.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++)
            touch(root, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    x + cw * (cells[i] % 3 + 0.5f), y + ch * (cells[i] / 3 + 0.5f));
        // An UP at the last cell's centre ends the gesture.
        touch(root, MotionEvent.ACTION_UP, x + cw * (cells[cells.length - 1] % 3 + 0.5f), y + ch * (cells[cells.length - 1] / 3 + 0.5f));
    }

    private long nextTaskIn() {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the due tasks, then returns the milliseconds until the next scheduled one on the
        // uptime clock.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void patternOnLockUnlocksOrShowsWrongAndClears() {
        LockScreenUtils.putString(ctx, "lock_pattern", "0125");
        View root = show(View.inflate(activity, R.layout.pin_password_verify, null));
        View pv = root.findViewById(R.id.lock_pattern_view);
        View wrongText = root.findViewById(R.id.pattern_wrong_text);

        // 0,1,4 differs from the stored 0125: the wrong text shows and the path stays drawn.
        drag(root, pv, 0, 1, 4);
        assertEquals(View.VISIBLE, wrongText.getVisibility());
        assertTrue(lines(pv) > 0);
        // After 2 s of looper time the wrong path has been cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, lines(pv));

        // 0 -> 2 passes over 1, so this is 0,1,2,5: the stored pattern; the unlock is posted
        drag(root, pv, 0, 2, 5);
        assertNotEquals(View.VISIBLE, wrongText.getVisibility());
        // The next task is 200 ms ahead, which is where the unlock is posted.
        assertEquals(200, nextTaskIn());
    }

    @Test
    public void invisiblePatternHidesPathUnlessWrong() {
        LockScreenUtils.putString(ctx, "lock_pattern", "0125");
        // With key_pattern_insivible (spelled as stored) set to false, the right pattern leaves no
        // path drawn, while a wrong one still draws its path.
        LockScreenUtils.putBoolean(ctx, "key_pattern_insivible", false);
        View root = show(View.inflate(activity, R.layout.pin_password_verify, null));
        View pv = root.findViewById(R.id.lock_pattern_view);
        drag(root, pv, 0, 1, 2, 5);
        assertEquals(0, lines(pv));
        drag(root, pv, 0, 1, 2);
        assertTrue(lines(pv) > 0);
    }

    @Test
    public void pinKeysClickIntoPasswordView() {
        LockScreenUtils.putString(ctx, "key_password", "1234");
        // Pin photos are turned off for this check.
        LockScreenUtils.putBoolean(ctx, "key_enable_pin_photo", false);
        View root = show(View.inflate(activity, R.layout.pin_password_verify, null));
        int[] keys = {R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4};
        root.findViewById(keys[0]).performClick();
        // After the first digit, the cancel button reads as the delete label.
        assertEquals(ctx.getString(R.string.btn_delete_text), ((TextView) root.findViewById(R.id.cancel)).getText().toString());
        for (int i = 1; i < 4; i++) root.findViewById(keys[i]).performClick();
        // The fourth digit completes 1234, and an unlock is posted 200 ms ahead, as with the
        // pattern.
        assertEquals(200, nextTaskIn());
    }

    @Test
    public void swipeOnRowSelectsItTapStillClicks() {
        SwipeListView list = new SwipeListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        final List<String> got = new ArrayList<String>();
        list.setOnSelectListener(p -> got.add("select" + p));
        list.setOnItemClickListener((parent, view, p, id) -> got.add("click" + p));
        show(list);
        View row = list.getChildAt(1);
        // Vertical centre of row 1; a 5 px drift followed by a 200 px sideways move is a swipe,
        // which is reported as select1 and not as a click.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        touch(list, MotionEvent.ACTION_MOVE, 20, y + 5);
        touch(list, MotionEvent.ACTION_MOVE, 220, y + 5);
        touch(list, MotionEvent.ACTION_UP, 220, y + 5);
        // a tap on row 0
        touch(list, MotionEvent.ACTION_DOWN, 20, 5);
        touch(list, MotionEvent.ACTION_UP, 20, 5);
        // Idling lets the posted click run; the recorded order is the select first, then the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[select1, click0]", got.toString());
    }

    @Test
    public void clockFollowsTimeFormatAndDisplayKeys() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // a zone where it is now 15:xx
            int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
            int offset = (15 - utcHour + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset)));
            LockScreenUtils.putBoolean(ctx, "key_24_time_format", true);
            // With 24-hour format on, the time child reads 15:xx; with it off, the time reads
            // 3:xx.
            assertTrue(time(new DigitalClockView(ctx)).startsWith("15:"));
            LockScreenUtils.putBoolean(ctx, "key_24_time_format", false);
            LockScreenUtils.putBoolean(ctx, "key_clock_display", false);
            DigitalClockView clock = new DigitalClockView(ctx);
            assertTrue(time(clock).startsWith("3:"));
            // With key_clock_display false, the time child is GONE and child 1 shows, though the
            // time text is still set.
            assertEquals(View.GONE, clock.getChildAt(0).getVisibility());
            assertEquals(View.VISIBLE, clock.getChildAt(1).getVisibility());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private static String time(DigitalClockView clock) {
        return ((TextView) clock.getChildAt(0)).getText().toString();
    }

    @Test
    public void keyShowsThePhotoOfItsModeOnlyWhenPhotosAreOn() throws Exception {
        File file = new File(ctx.getFilesDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG is stored as the photo for key 3 in pattern mode under key_patphoto_index3.
        LockScreenUtils.putString(ctx, "key_patphoto_index3", file.getPath());
        CutView key = new CutView(ctx);
        // Laid out at 100x100 so that drawing has a size.
        key.layout(0, 0, 100, 100);
        int[] photos = new int[3];
        // The result [1, 0, 0] shows this photo drawn as one shaded circle only when photos are on
        // in pattern mode; neither PIN mode nor photos off draws it.
        boolean[][] modes = {{true, false}, {true, true}, {false, false}}; // {showPhotos, pinMode}
        for (int i = 0; i < 3; i++) {
            CutView.configure(modes[i][0], 0, false, modes[i][1], false);
            key.setLabel("3");
            Lines c = new Lines();
            key.draw(c);
            photos[i] = c.photos;
        }
        assertEquals("[1, 0, 0]", java.util.Arrays.toString(photos));
    }

    @Test
    public void liveViewRunsOnlyWhenEnabled() {
        LiveView live = new LiveView(ctx);
        LockScreenUtils.putBoolean(ctx, "key_enable_animation", false);
        // With animation off, setRunning(true) leaves the view stopped; once key_enable_butter is
        // true it runs, even with key_enable_animation still false.
        live.setRunning(true);
        assertFalse(live.isRunning());
        LockScreenUtils.putBoolean(ctx, "key_enable_butter", true);
        live.setRunning(true);
        assertTrue(live.isRunning());
        live.setRunning(false);
        assertFalse(live.isRunning());
    }
}
