package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /** Job 1: the center lists the apps after loading, with their on/off state; a tap flips one. */
    @Test
    public void listsAppsAfterLoadingAndTapFlipsOne() throws Exception {
        String preset = LockScreenUtils.NOTIFICATION_KEYS.split(",")[0];
        LockScreenSettings main = Robolectric.buildActivity(LockScreenSettings.class).get();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        for (String pkg : new String[] {preset, "com.example.chat"}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
        }
        main = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
        ListView rows = main.findViewById(R.id.list);
        String title = main.getString(R.string.notification_center);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                rows.performItemClick(row, i, i);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationCenter.class.getName(), next.getComponent().getClassName());

        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class, next).setup().get();
        View loading = center.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        for (int i = 0; i < 500 && center.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        ListView list = center.listView;
        assertTrue(isOn(list, preset));
        assertFalse(isOn(list, "com.example.chat"));
        int chat = position(list, "com.example.chat");
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        assertTrue(isOn(list, "com.example.chat"));
        assertTrue(LockScreenUtils.getBoolean(center, "com.example.chat", false));
        list.performItemClick(list.getAdapter().getView(chat, null, list), chat, chat);
        assertFalse(LockScreenUtils.getBoolean(center, "com.example.chat", true));
    }

    private static int position(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
                return i;
            }
        }
        throw new AssertionError(pkg);
    }

    private static boolean isOn(ListView list, String pkg) {
        View row = list.getAdapter().getView(position(list, pkg), null, list);
        return ((CheckBox) row.findViewById(R.id.app_check)).isChecked();
    }
}
