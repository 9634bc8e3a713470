package com.app.free.studio.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Picks the time without a touch after which the lock turns the screen off
 * (R.array.screen_time_out). Every entry but the first needs device admin to lock the device, so
 * choosing one asks for it; MoreSettings falls back to the first entry while it is not granted.
 */
public class ScreenTimeOut extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.more));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.screen_time_out));
		showChoices(getResources().getStringArray(R.array.screen_time_out), null,
				LockScreenUtils.getScreenTimeOut(this));
	}

	@Override
	protected void onChoice(int position) {
		// Stored before admin is asked, so the choice stays even if the user refuses; MoreSettings
		// then falls back to entry 0.
		LockScreenUtils.putInt(this, "key_screen_time_out", position);
		ComponentName admin = new ComponentName(this, DevicePolicy.class);
		DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Entry 0 needs no admin, and an already active admin is not asked again.
		if (position > 0 && !dpm.isAdminActive(admin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			startActivity(intent);
		}
	}

	@Override
	protected void onBack() {
		openSettings(MoreSettings.class);
	}
}
