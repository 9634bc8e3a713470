/*
 * Settings screen listing the slide-text styles, marking the one from getSlideStyle, saving a
 * tapped position as key_slide_stye and returning to LockScreenSettings on back.
 */
package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the look of the slide-to-unlock text (R.array.slide_style).
 */
public class SlideStyleSelect extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate so the base screen can label its back button.
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.slide_style));
		showChoices(getResources().getStringArray(R.array.slide_style), null,
				LockScreenUtils.getSlideStyle(this));
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.putInt(this, "key_slide_stye", position);
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
