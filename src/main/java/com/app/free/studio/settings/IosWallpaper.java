package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

/**
 * The built-in wallpapers. Opened plain, a pick is stored as key_set_wallpaper (the lock's
 * wallpaper); with the extra "key_set_theme" the settings themes are listed and a pick is stored as
 * key_set_theme; with the extra "extraWallpaper" the picked index is returned in the int extra
 * "extraWallpaper".
 */
@SuppressWarnings("deprecation")
public class IosWallpaper extends ChoiceSettings {
	/** The lock wallpapers; image files, so openRawResource reads them. */
	public static int[] resIds = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3,
			R.drawable.wallpaper_4, R.drawable.wallpaper_5, R.drawable.wallpaper_6};
	/** Backgrounds of the PIN and pattern settings pages, by key_set_theme. */
	public static int[] backgrounds = {R.drawable.wallpaper_1, R.drawable.wallpaper_2,
			R.drawable.wallpaper_3, R.drawable.wallpaper_4};
	/** Backgrounds of the settings screens, by key_set_theme (default 1). */
	public static int[] themeBackgrounds = {R.drawable.wallpaper_1, R.drawable.wallpaper_2,
			R.drawable.wallpaper_3, R.drawable.wallpaper_4};

	private boolean themeMode, pickMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		themeMode = getIntent().getBooleanExtra("key_set_theme", false);
		// Pick mode depends only on whether the extra is present, not on its value. It overrides
		// theme mode for the back text and for taps.
		pickMode = getIntent().hasExtra("extraWallpaper");
		setBackText(getString(pickMode ? R.string.cancel
				: themeMode ? R.string.app_name : R.string.replace_wallpaper));
		super.onCreate(savedInstanceState);
		setTitleText(getString(themeMode ? R.string.theme_select : R.string.use_iphone_wallpaper));

		// Theme mode lists 4 images and the wallpaper list 6. A stored index outside its list
		// marks no row.
		int[] images = themeMode ? themeBackgrounds : resIds;
		// Pick mode marks no row. The stored theme defaults to 1, the second one, and the
		// wallpaper defaults to 0.
		int selected = pickMode ? -1 : themeMode ? LockScreenUtils.getInt(this, "key_set_theme", 1)
				: LockScreenUtils.getInt(this, "key_set_wallpaper", 0);
		ArrayList<ListItem> rows = new ArrayList<ListItem>();
		for (int i = 0; i < images.length; i++) {
			ListItem row = new ListItem(null, ItemKind.MIDDLE,
					getString(themeMode ? R.string.theme_n : R.string.wallpaper_n, i + 1), -1,
					getResources().getDrawable(images[i]), "");
			row._state = i == selected ? View.VISIBLE : View.INVISIBLE;
			rows.add(row);
		}
		showChoices(rows, selected);
	}

	@Override
	protected void onChoice(int position) {
		if (pickMode) {
			Intent data = new Intent();
			data.putExtra("extraWallpaper", position);
			setResult(RESULT_OK, data);
			finish();
		} else if (themeMode) {
			LockScreenUtils.putInt(this, "key_set_theme", position);
			// This applies the new theme's background to the current screen at once.
			findViewById(R.id.backgroud_id).setBackgroundResource(themeBackgrounds[position]);
		} else {
			// The gallery images win over the built-in one, so a pick clears them.
			LockScreenUtils.putString(this, "key_gallery_wallpaper", "");
			// The gallery keys are set to empty strings, not removed.
			LockScreenUtils.putString(this, "key_gallery_wallpaper_crop", "");
			LockScreenUtils.putInt(this, "key_set_wallpaper", position);
		}
	}

	@Override
	protected void onBack() {
		// Finishing without setResult returns RESULT_CANCELED to the caller.
		if (pickMode)
			finish();
		else
			openSettings(themeMode ? LockScreenSettings.class : WallpaperSetings.class);
	}
}
