/*
 * Drives the security settings flows: setting a six-digit PIN or a pattern, and the check that
 * then guards the main screen's security row. PINs are typed by clicking key views found by
 * resource name, and patterns are fed straight into PatternVerify.onPatternDetected as lists of
 * cells. Each test reads the stored secret back through LockScreenUtils and the row's shown value
 * through ChoiceScreensTest.value. LockScreenUtils.prepareLockState runs after every test.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.ChoiceScreensTest.open;
import static com.app.free.studio.settings.ChoiceScreensTest.tap;
import static com.app.free.studio.settings.ChoiceScreensTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.LockPatternView.Cell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Read from the app's resources for each test instance; it is the label of the main-screen row
     * that is tapped and read.
     */
    private final String security = ctx.getString(R.string.security_settings_title);

    @After
    public void putBackLockState() {
        LockScreenUtils.prepareLockState();
    }

    private static Intent typePin(Activity verify, String digits) {
        // Idles 100 ms of main-looper time first, so tasks posted when the page opened run before
        // the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (char d : digits.toCharArray()) {
            // Each key id is looked up by name, for example '3' gives pin_btn3. The method returns
            // the next started activity, or null if the digits started none.
            int id = verify.getResources().getIdentifier("pin_btn" + d, "id", verify.getPackageName());
            verify.findViewById(id).performClick();
        }
        return shadowOf(verify).getNextStartedActivity();
    }

    private static List<Cell> cells(int... indices) {
        List<Cell> list = new ArrayList<Cell>();
        // Index i maps to row i/3 and column i%3, so 5 gives row 1, column 2.
        for (int i : indices) list.add(Cell.of(i / 3, i % 3));
        return list;
    }

    private static String title(PatternVerify verify) {
        return ((TextView) verify.findViewById(R.id.pattern_title)).getText().toString();
    }

    /** Job 1: a 6-digit PIN is set from the main screen; then the security row asks for it first. */
    @Test
    public void pinIsSetAndThenAskedForBeforeSecurity() {
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        SecuritySettings settings = open(tap(main, security), SecuritySettings.class);
        Intent setPin = tap(settings, "6-digit PIN");
        assertEquals(1, setPin.getIntExtra("requestCode", 0));
        PasswordVerify verify = open(setPin, PasswordVerify.class);
        // The first entry starts nothing, because the PIN has to be typed again; the matching
        // second entry returns to LockScreenSettings.
        assertNull(typePin(verify, "123456"));
        assertEquals(LockScreenSettings.class.getName(), typePin(verify, "123456").getComponent().getClassName());
        assertEquals("6-digit PIN", value(main, security));

        PasswordVerify ask = open(tap(main, security), PasswordVerify.class);
        // A wrong PIN starts nothing; the right one then opens SecuritySettings.
        assertNull(typePin(ask, "654321"));
        settings = open(typePin(ask, "123456"), SecuritySettings.class);
        // The stored style is the marked row.
        ListView list = settings.findViewById(R.id.list);
        // 0 is View.VISIBLE; position 2 is the row for the stored 6-digit PIN style.
        assertEquals(0, list.getAdapter().getView(2, null, list).findViewById(R.id.item_check).getVisibility());
        tap(settings, "None");
        assertEquals("None", value(main, security));
    }

    /** Job 2 and the pattern rules: too few dots and a mismatch are refused; the pattern replaces the PIN. */
    @Test
    public void patternIsDrawnTwiceThenAskedFor() {
        // A PIN is stored first, so the test shows that the pattern takes its place as the shown
        // security style.
        LockScreenUtils.putString(ctx, "key_password", "1234");
        LockScreenSettings main = Robolectric.setupActivity(LockScreenSettings.class);
        SecuritySettings settings = Robolectric.setupActivity(SecuritySettings.class);
        PatternVerify draw = open(tap(settings, "Pattern"), PatternVerify.class);
        // editMode is a static flag on LockPatternView and is on while the pattern is being drawn
        // for setup.
        assertTrue(LockPatternView.editMode);
        // Three dots are refused as too short; the four-dot draw that follows is accepted as the
        // first draw.
        draw.onPatternDetected(cells(0, 1, 2));
        assertEquals(ctx.getString(R.string.pattern_too_short), title(draw));
        draw.onPatternDetected(cells(0, 1, 2, 5));
        // This draw differs only in its last dot, so it gives the mismatch message and nothing is
        // stored.
        draw.onPatternDetected(cells(0, 1, 2, 4));
        assertEquals(ctx.getString(R.string.pattern_mismatch), title(draw));
        assertEquals("", LockScreenUtils.getString(ctx, "lock_pattern", ""));
        // Drawing 0,1,2,5 again stores the cell indices as the string "0125" and returns to the
        // main screen.
        draw.onPatternDetected(cells(0, 1, 2, 5));
        assertEquals("0125", LockScreenUtils.getString(ctx, "lock_pattern", ""));
        assertEquals(LockScreenSettings.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pattern", value(main, security));

        PatternVerify ask = open(tap(main, security), PatternVerify.class);
        // A wrong pattern starts nothing and shows the wrong-pattern title; the stored one opens
        // SecuritySettings.
        ask.onPatternDetected(cells(0, 1, 2, 4));
        assertNull(shadowOf(ask).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.pattern_wrong), title(ask));
        ask.onPatternDetected(cells(0, 1, 2, 5));
        assertEquals(SecuritySettings.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
    }
}
