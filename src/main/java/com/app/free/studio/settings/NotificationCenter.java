package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.free.studio.customer.AppListAdapter;
import com.app.free.studio.firefly.locker.R;

/**
 * Lists the launchable apps, each turning its notifications on the lock on or off. The list is
 * loaded by LoadItemsThread; the loading view shows until then.
 */
public class NotificationCenter extends SettingsActivity {
    AppListAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackText(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.notification_center));
        // The app list and its loading view take the place of the settings list.
        View settingsList = findViewById(R.id.list);
        // The inflated content goes in at the same index with the same layout params, so it takes
        // the settings list's place.
        ViewGroup parent = (ViewGroup) settingsList.getParent();
        int index = parent.indexOfChild(settingsList);
        ViewGroup.LayoutParams params = settingsList.getLayoutParams();
        parent.removeView(settingsList);
        View content = getLayoutInflater().inflate(R.layout.notification_center, parent, false);
        parent.addView(content, index, params);
        // This is the list inside the inflated content; the settings list with this id has been
        // removed.
        listView = (ListView) content.findViewById(R.id.list);
        // Loading runs off the main thread; the loading view stays shown until it ends.
        new LoadItemsThread(this).start();
    }

    @Override
    public final void onSettingSelected(String title) {
        // The back button sends its text, app_name, which opens LockScreenSettings.
        if (getString(R.string.app_name).equals(title)) {
            openSettings(LockScreenSettings.class);
        }
    }
}
