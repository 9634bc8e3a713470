package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Colours of the lock's texts and photo keys. Opened plain it lists the colour keys with their
 * current colour; a tap reopens this screen with the extra "key" (the key's position), which
 * lists the named colours of R.array.color_names with the stored one marked.
 */
public class ColorSettings extends ChoiceSettings {
	/** Keys in the order of R.array.color_keys, with the defaults their readers use. */
	static final String[] keys = {"key_photo_color", "key_pin_num_color", "key_pin_pattern_color",
			"key_unlock_text_color", "key_notification_color"};
	/**
	 * These entries run parallel to keys. The first default has alpha 0xaa, which is 170 of 255.
	 */
	static final int[] defaults = {0xaaffffff, Color.WHITE, Color.WHITE, Color.GRAY, Color.WHITE};
	/** The colour of each entry of R.array.color_names. */
	static final int[] colors = {Color.WHITE, Color.GRAY, Color.BLACK, 0xffff3b30, 0xffff9500,
			0xffffcc00, 0xff4cd964, 0xff007aff, 0xffaf52de};

	private int keyIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 (no extra) lists the keys. Any other value indexes keys and defaults.
		keyIndex = getIntent().getIntExtra("key", -1);
		setBackText(getString(keyIndex < 0 ? R.string.app_name : R.string.customer_color));
		super.onCreate(savedInstanceState);
		String[] names = getResources().getStringArray(R.array.color_names);
		String[] keyNames = getResources().getStringArray(R.array.color_keys);
		if (keyIndex < 0) {
			setTitleText(getString(R.string.customer_color));
			String[] values = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				// A stored colour whose RGB is in none of the entries shows an empty value.
				int index = indexOf(LockScreenUtils.getInt(this, keys[i], defaults[i]));
				values[i] = index < 0 ? "" : names[index];
			}
			showChoices(keyNames, values, -1);
		} else {
			setTitleText(keyNames[keyIndex]);
			showChoices(names, null, indexOf(LockScreenUtils.getInt(this, keys[keyIndex], defaults[keyIndex])));
		}
	}

	/** The entry with the same RGB as color (alpha is not compared), or -1. */
	private static int indexOf(int color) {
		for (int i = 0; i < colors.length; i++) {
			// Alpha is masked off, so the photo default 0xaaffffff matches Color.WHITE.
			if ((colors[i] & 0xffffff) == (color & 0xffffff))
				return i;
		}
		return -1;
	}

	@Override
	protected void onChoice(int position) {
		if (keyIndex < 0) {
			Intent intent = new Intent(this, ColorSettings.class);
			// The row position is used as the key index. That needs R.array.color_keys in the same
			// order and length as keys.
			intent.putExtra("key", position);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// This screen is replaced, not stacked. Back from the colour list goes through onBack.
			finish();
		} else {
			// The stored colour is fully opaque, which replaces a default alpha such as 0xaa.
			LockScreenUtils.putInt(this, keys[keyIndex], colors[position]);
		}
	}

	@Override
	protected void onBack() {
		openSettings(keyIndex < 0 ? LockScreenSettings.class : ColorSettings.class);
	}
}
