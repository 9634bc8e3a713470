/*
 * Builds the display settings page. There is one toggle row per lock element, and each row is
 * bound to a preference key with its default. The back button returns to the main settings screen,
 * and nothing else is handled here.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.customer.ItemListAdapter.PrefToggle;
import com.app.free.studio.firefly.locker.R;

import java.util.ArrayList;

/**
 * Switches for what the lock shows. Each row's switch writes its key; the defaults are the ones
 * the lock's readers use.
 */
public class DisplaySettings extends SettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, the same order ColorSettings and IosWallpaper use. The app
		// name set here is also the title that onSettingSelected matches.
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.display));

		ArrayList<ListItem> rows = new ArrayList<ListItem>();
		// Each PrefToggle pairs a key with the value shown while it is unset. The -1 leaves the
		// row without a value text, and FIRST, MIDDLE and LAST give each row its place in the
		// group.
		rows.add(new ListItem(new PrefToggle("key_clock_display", true), ItemKind.FIRST, R.string.display_clock, -1));
		rows.add(new ListItem(new PrefToggle("key_date_display", true), ItemKind.MIDDLE, R.string.display_date, -1));
		rows.add(new ListItem(new PrefToggle("key_unlock_text_display", true), ItemKind.MIDDLE, R.string.display_unlock_text, -1));
		rows.add(new ListItem(new PrefToggle("key_enable_camera", true), ItemKind.MIDDLE, R.string.display_camera, -1));
		// The only switch that starts off.
		rows.add(new ListItem(new PrefToggle("key_eme", false), ItemKind.MIDDLE, R.string.display_eme, -1));
		rows.add(new ListItem(new PrefToggle("key_draw_let", true), ItemKind.MIDDLE, R.string.display_letters, -1));
		rows.add(new ListItem(new PrefToggle("key_cam_security", true), ItemKind.LAST, R.string.display_cam_security, -1));
		((ListView) findViewById(R.id.list)).setAdapter(new ItemListAdapter(rows, this));
	}

	@Override
	public final void onSettingSelected(String title) {
		// Only the back button's title is acted on; the row switches store their own keys.
		if (getString(R.string.app_name).equals(title)) {
			openSettings(LockScreenSettings.class);
		}
	}
}
