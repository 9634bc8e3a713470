package com.app.free.studio.settings;

import android.content.Intent;
import android.os.Bundle;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;

/**
 * The security style, one of R.array.security_settings (none, 4-digit PIN, 6-digit PIN,
 * pattern), with the stored one marked. None clears the PIN and the pattern; a PIN opens
 * PasswordVerify to set a new one and the pattern opens PatternVerify in edit mode. Both of
 * those return to LockScreenSettings when done and to this screen when cancelled.
 */
public class SecuritySettings extends ChoiceSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackText(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.security_settings_title));
		showChoices(getResources().getStringArray(R.array.security_settings), null,
				LockScreenUtils.getSecurityIndex(this, LockScreenUtils.getSecurityStyle(this)));
	}

	@Override
	protected void onChoice(int position) {
		// None clears both the PIN and the pattern and stays on this screen.
		if (position == 0) {
			LockScreenUtils.putString(this, "key_password", "");
			LockScreenUtils.putString(this, "lock_pattern", "");
			return;
		}
		Intent intent = new Intent();
		// The pattern is always the last row.
		if (position == adapter.getCount() - 1) {
			// Static flag PatternVerify reads in its onCreate.
			LockPatternView.editMode = true;
			intent.setClass(this, PatternVerify.class);
		} else {
			// PIN keys without photos, as PIN mode, for setting a new PIN.
			CutView.configure(false, 2, false, true, false);
			intent.setClass(this, PasswordVerify.class);
			intent.putExtra("requestCode", 1);
			// Row 2 is the 6-digit PIN; row 1 the 4-digit one.
			if (position == 2)
				intent.putExtra("key_password_6", true);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Closed; the next screen returns here with openSettings when cancelled.
		finish();
	}

	@Override
	protected void onBack() {
		openSettings(LockScreenSettings.class);
	}
}
