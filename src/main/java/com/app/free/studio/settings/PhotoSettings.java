package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.customer.ItemListAdapter.PrefToggle;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;

import java.util.ArrayList;

/**
 * The photos on the PIN keys or the pattern dots, whichever CutView.configure was last set up for
 * by LockScreenSettings: photos on or off, their look (R.array.photo_looks: the blend stored as
 * key_default or key_pattern_default) and two rows that open the PIN or pattern page with request
 * 7, where a tapped key takes a photo from the gallery or from the built-in wallpapers.
 */
public class PhotoSettings extends ChoiceSettings {
	private boolean pinMode;
	private String lookKey;
	private int firstLook;
	private int selectedLook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		pinMode = CutView.pinMode;
		String[] securityNames = getResources().getStringArray(R.array.security_settings);
		// The last security style names the pattern, so that name titles the pattern photos.
		setTitleText(pinMode ? "Pin " + getString(R.string.photo)
				: securityNames[securityNames.length - 1] + " " + getString(R.string.photo));
		lookKey = pinMode ? "key_default" : "key_pattern_default";
		// Look 2 is the default, the tinted blend of CutView.
		selectedLook = LockScreenUtils.getInt(this, lookKey, 2);

		ArrayList<ListItem> rows = new ArrayList<ListItem>();
		if (pinMode)
			rows.add(new ListItem(new PrefToggle("key_enable_pin_photo", true), ItemKind.GREEN,
					R.string.show_photos, -1));
		// 1 in PIN mode (the toggle row comes first), 0 otherwise; look i sits at row firstLook +
		// i.
		firstLook = rows.size();
		String[] looks = getResources().getStringArray(R.array.photo_looks);
		for (int i = 0; i < looks.length; i++) {
			rows.add(new ListItem(null, ItemKind.MIDDLE, looks[i], -1, i == selectedLook ? View.VISIBLE : View.INVISIBLE));
		}
		rows.add(new ListItem(null, ItemKind.BLUE, R.string.photos_from_gallery, -1));
		rows.add(new ListItem(null, ItemKind.BLUE, R.string.photos_from_wallpapers, -1));

		showChoices(rows, firstLook + selectedLook);
	}

	@Override
	protected void onChoice(int position) {
		int fromWallpapers = adapter.getCount() - 1;
		// The last two rows open a picker. With 3 looks in PIN mode: rows 1-3 are looks, 4
		// gallery, 5 wallpapers, so fromWallpapers is 5.
		if (position >= fromWallpapers - 1) {
			// Turns photos on with the chosen look so the keys on the picker page show them.
			CutView.configure(true, selectedLook, false, pinMode, pinMode);
			Intent intent = new Intent(this, pinMode ? PasswordVerify.class : PatternPhotoSettings.class);
			intent.putExtra("requestCode", 7);
			if (position == fromWallpapers)
				intent.putExtra("extra_setphoto", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Closed so the picker page replaces this screen.
			finish();
		} else {
			selectedLook = position - firstLook;
			// Stored as the look index, not the row, so firstLook is subtracted.
			LockScreenUtils.putInt(this, lookKey, selectedLook);
		}
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
