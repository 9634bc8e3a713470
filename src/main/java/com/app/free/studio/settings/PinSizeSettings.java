/*
 * Settings screen offering five PIN pad scales as percentages, marking the stored float and saving
 * a tapped scale into key_pin_size.
 */
package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the scale of the lock's PIN pad, stored as the float key_pin_size (1.0 by default).
 */
public class PinSizeSettings extends ChoiceSettings {
	/** The scales offered, shown as percentages. */
	static final float[] sizes = {0.8f, 0.9f, 1.0f, 1.1f, 1.2f};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.pin_size));
		float size = LockScreenUtils.getFloat(this, "key_pin_size", 1.0f);
		String[] names = new String[sizes.length];
		int selected = -1;
		for (int i = 0; i < sizes.length; i++) {
			// Math.round turns 0.9f * 100 into 90, so that row reads 90%.
			names[i] = Math.round(sizes[i] * 100) + "%";
			// An exact float match works because onChoice stores values taken from this same
			// array; any other stored value leaves selected at -1.
			if (sizes[i] == size)
				selected = i;
		}
		showChoices(names, null, selected);
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.getPreferences(this).edit().putFloat("key_pin_size", sizes[position]).commit();
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
