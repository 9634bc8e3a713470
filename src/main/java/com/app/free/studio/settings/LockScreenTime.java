/*
 * Settings screen that lists the lock-screen time entries, marks the stored one, saves a tapped
 * entry's position as key_lock_screen_time and returns to MoreSettings on back.
 */
package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks how long after the screen goes off the lock comes back (R.array.lock_screen_time).
 */
public class LockScreenTime extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, where SettingsActivity copies backText onto the back button.
		setBackText(getString(R.string.more));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.lock_screen));
		showChoices(getResources().getStringArray(R.array.lock_screen_time), null,
				LockScreenUtils.getLockScreenTime(this));
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.putInt(this, "key_lock_screen_time", position);
	}

	@Override
	protected void onBack() {
		openSettings(MoreSettings.class);
	}
}
