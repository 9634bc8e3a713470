package com.app.free.studio.settings;

import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the size of the unlock text: an index into LockScreenUtils.TEXT_SIZES, which
 * applyTextSize turns into the size (the lock's default is index 2).
 */
public class TextSizeSettings extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.text_size));
		String[] sizes = new String[LockScreenUtils.TEXT_SIZES.length];
		for (int i = 0; i < sizes.length; i++)
			sizes[i] = (int) LockScreenUtils.TEXT_SIZES[i] + " sp";
		// Default 2 matches the lock's default size.
		showChoices(sizes, null, LockScreenUtils.getInt(this, "key_unlock_text_new_size", 2));
	}

	@Override
	protected void onChoice(int position) {
		LockScreenUtils.putInt(this, "key_unlock_text_new_size", position);
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
