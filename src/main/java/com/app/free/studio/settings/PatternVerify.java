package com.app.free.studio.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.LockPatternView.Cell;
import com.app.free.studio.view.LockPatternView.DisplayMode;
import com.app.free.studio.view.PatternChecker;

import java.util.List;

/**
 * The pattern page of the settings. With LockPatternView.editMode set (by SecuritySettings) a new
 * pattern is drawn twice and stored as lock_pattern; otherwise the stored pattern is asked for and
 * the right one opens SecuritySettings, as PasswordVerify does for the PIN.
 */
public class PatternVerify extends SettingsActivity implements LockPatternView.PatternListener {
	/** Fewer dots than this are refused as a new pattern. */
	static final int MIN_DOTS = 4;

	private boolean editing;
	private String firstPattern;
	private TextView titleText;
	private LockPatternView patternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pattern_verify);
		// Read once, so changing editMode later does not affect this screen.
		editing = LockPatternView.editMode;
		titleText = (TextView) findViewById(R.id.pattern_title);
		titleText.setText(editing ? R.string.pattern_draw_new : R.string.pattern_draw);
		patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
		patternView.setOnPatternListener(this);
		new PatternChecker(this);
		int desiredBackground = LockScreenUtils.getInt(this, "key_set_theme", 1);
		// key_set_theme must be a valid index into IosWallpaper.backgrounds; it defaults to 1.
		findViewById(R.id.bg_id).setBackgroundResource(IosWallpaper.backgrounds[desiredBackground]);
	}

	@Override
	public void onPatternStart() {
		// A new drawing cancels a pending clear so it is not wiped halfway.
		handler.removeCallbacks(clearRunnable);
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		String drawn = PatternChecker.patternToString(pattern);
		if (!editing) {
			if (PatternChecker.isCorrect(pattern)) {
				LockScreenUtils.openActivity(this, SecuritySettings.class, true);
				return;
			}
			refuse(R.string.pattern_wrong);
		} else if (pattern.size() < MIN_DOTS) {
			refuse(R.string.pattern_too_short);
		} else if (firstPattern == null) {
			// The first drawing is kept until the same pattern is drawn again.
			firstPattern = drawn;
			// The first drawing is cleared at once; the confirm drawing starts on an empty grid.
			titleText.setText(R.string.pattern_confirm);
			patternView.clearPattern();
		} else if (firstPattern.equals(drawn)) {
			// A stored PIN would win over the pattern, so it is cleared.
			LockScreenUtils.putString(this, "key_password", "");
			LockScreenUtils.putString(this, "lock_pattern", drawn);
			openSettings(LockScreenSettings.class);
		} else {
			// firstPattern is kept, so the next drawing is compared with the first one again.
			refuse(R.string.pattern_mismatch);
		}
	}

	/** Shows the message and the pattern as wrong, then clears it. */
	private void refuse(int message) {
		titleText.setText(message);
		patternView.setDisplayMode(DisplayMode.Wrong);
		// The wrong pattern stays visible for 500 ms before it is cleared.
		handler.postDelayed(clearRunnable, 500);
	}

	private Runnable clearRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	public void onBackPressed() {
		// In edit mode, back returns to the style list instead of the settings.
		openSettings(editing ? SecuritySettings.class : LockScreenSettings.class);
	}
}
