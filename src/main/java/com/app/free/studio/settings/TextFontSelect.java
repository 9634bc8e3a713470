package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.TypefaceHelper;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Fonts of the lock's texts. Opened plain it lists the font keys with their current font; a tap
 * reopens this screen with the extra "key" (the key's position), which lists the fonts with the
 * stored index marked. The clock, date, battery and PIN number keys use TypefaceHelper's clock
 * mapping (R.array.clock_font_names), the others its text mapping (R.array.text_font_names).
 */
public class TextFontSelect extends ChoiceSettings {
	/** Keys in the order of R.array.font_keys. */
	static final String[] keys = {"key_clock_font", "key_date_font", "key_battery_font",
			"key_operator_font", "key_lock_text_font", "key_pin_num_font", "key_pin_pattern_font"};
	/**
	 * Parallel to keys: true uses the clock font names, false the text font names.
	 */
	static final boolean[] clockFonts = {true, true, true, false, false, true, false};

	private int keyIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 when opened plain: the list of font keys.
		keyIndex = getIntent().getIntExtra("key", -1);
		setBackText(getString(keyIndex < 0 ? R.string.app_name : R.string.text_font));
		super.onCreate(savedInstanceState);
		String[] keyNames = getResources().getStringArray(R.array.font_keys);
		if (keyIndex < 0) {
			setTitleText(getString(R.string.text_font));
			String[] values = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				String[] names = fontNames(i);
				int index = getFont(i);
				// A stored index past the name list shows an empty value, not an error.
				values[i] = index < names.length ? names[index] : "";
			}
			showChoices(keyNames, values, -1);
		} else {
			setTitleText(keyNames[keyIndex]);
			showChoices(fontNames(keyIndex), null, getFont(keyIndex));
		}
	}

	private String[] fontNames(int index) {
		return getResources().getStringArray(clockFonts[index] ? R.array.clock_font_names
				: R.array.text_font_names);
	}

	private int getFont(int index) {
		// Default comes from TypefaceHelper, so an unset key shows the font the lock uses.
		return LockScreenUtils.getInt(this, keys[index], TypefaceHelper.getFontIndex(keys[index]));
	}

	@Override
	protected void onChoice(int position) {
		if (keyIndex < 0) {
			Intent intent = new Intent(this, TextFontSelect.class);
			// The row position is an index into keys, as R.array.font_keys has the same order.
			intent.putExtra("key", position);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		} else {
			LockScreenUtils.putInt(this, keys[keyIndex], position);
		}
	}

	@Override
	protected void onBack() {
		// Back from a font list returns to the key list; from the key list to the settings.
		openSettings(keyIndex < 0 ? LockScreenSettings.class : TextFontSelect.class);
	}
}
