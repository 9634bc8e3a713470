/*
 * Checks, under Robolectric, that the notification center reached from the main settings screen
 * lists launcher apps with their stored on/off state, and that tapping a row flips the stored
 * value. The test registers two launcher activities with the shadow package manager. It opens the
 * main settings activity, clicks the row labelled with the notification-center string, builds the
 * started activity, and pumps the main looper until the center's adapter exists. position and isOn
 * find a package's row by its ResolveInfo and read that row's checkbox.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    /**
     * A package that is not among the preset keys, so it is expected to start unchecked.
     */
    private static final String CHAT = "com.example.chat";

    /** Job 1: the center lists the apps after loading, with their on/off state; a tap flips one. */
    @Test
    public void listsAppsAfterLoadingAndTapFlipsOne() throws Exception {
        // The first entry of the comma-separated preset list; the test expects it to start
        // checked.
        String preset = LockScreenUtils.NOTIFICATION_KEYS.split(",")[0];
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each package gets an activity with a MAIN/LAUNCHER filter, so a launcher query on the
        // package manager returns it.
        for (String pkg : new String[] {preset, CHAT}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
        }
        var main = Robolectric.setupActivity(LockScreenSettings.class);
        ListView rows = main.findViewById(R.id.list);
        // Row views are built from the adapter and matched by the text of their textValue view;
        // the matching row's click starts the center.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (main.getString(R.string.notification_center).equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        // The intent that the click started is handed to a new activity controller, so the center
        // opens with the extras the main screen put in.
        var center = Robolectric.buildActivity(NotificationCenter.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Loading is taken as done once the adapter field is set; up to 500 rounds of a 10 ms
        // sleep plus a looper idle (about 5 s) give posted results time to run.
        for (int i = 0; i < 500 && center.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, center.findViewById(R.id.loading).getVisibility());
        ListView list = center.listView;
        assertTrue(isOn(list, preset));
        assertFalse(isOn(list, CHAT));
        // A click with a null view at the package's position flips it; the new state is read both
        // from a redrawn row and from the boolean stored under the package name.
        list.performItemClick(null, position(list, CHAT), 0);
        assertTrue(isOn(list, CHAT) && LockScreenUtils.getBoolean(center, CHAT, false));
        list.performItemClick(null, position(list, CHAT), 0);
        // The default passed here is true, so only a stored false makes this pass.
        assertFalse(LockScreenUtils.getBoolean(center, CHAT, true));
    }

    /**
     * Linear scan of the adapter items, comparing each activity's package name; there is no end
     * check, so the package must be listed.
     */
    private static int position(ListView list, String pkg) {
        int i = 0;
        while (!pkg.equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
            i++;
        }
        return i;
    }

    private static boolean isOn(ListView list, String pkg) {
        // Builds a fresh row view, so the checkbox reflects the adapter's current data rather than
        // a view drawn earlier.
        View row = list.getAdapter().getView(position(list, pkg), null, list);
        return ((CheckBox) row.findViewById(R.id.app_check)).isChecked();
    }
}
