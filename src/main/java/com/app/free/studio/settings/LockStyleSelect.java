/*
 * Settings screen that lists the lock styles, marks the stored one, saves a tapped entry's
 * position as key_ios_style and returns to LockScreenSettings on back.
 */
package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the lock style (R.array.lock_style); the lock overlay lays out its pages by it.
 */
public class LockStyleSelect extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate because the title view exists only once the settings layout
		// is set.
		setTitleText(getString(R.string.lock_style_select));
		showChoices(getResources().getStringArray(R.array.lock_style), null,
				LockScreenUtils.getLockStyle(this));
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.putInt(this, "key_ios_style", position);
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
