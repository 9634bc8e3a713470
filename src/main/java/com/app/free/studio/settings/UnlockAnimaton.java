/*
 * Settings screen listing the unlock animations, marking the stored one, saving a tapped position
 * as key_unlock_animation_style and returning to LockScreenSettings on back.
 */
package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the exit animation of the lock (R.array.unlock_animation, 0 none).
 */
public class UnlockAnimaton extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		// Needs the settings layout set by super.onCreate, since that layout holds the title view.
		setTitleText(getString(R.string.unlock_animation));
		showChoices(getResources().getStringArray(R.array.unlock_animation), null,
				LockScreenUtils.getUnlockAnimationStyle(this));
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.putInt(this, "key_unlock_animation_style", position);
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
