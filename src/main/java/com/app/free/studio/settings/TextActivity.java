package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.free.studio.view.LockManagerView;

/**
 * Opened from the lock: with the extra extra_eme it opens the emergency dialer, otherwise the
 * camera that runs over the lock; then it finishes.
 */
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (getIntent().hasExtra(LockManagerView.extraKey)) {
			intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
			// Falls back to the plain dialer where no activity handles the emergency dialer
			// action.
			if (getPackageManager().resolveActivity(intent, 0) == null) {
				intent = new Intent(Intent.ACTION_DIAL);
			}
		} else {
			intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		}
		// Needed for the target to start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
