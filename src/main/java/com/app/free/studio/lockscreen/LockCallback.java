package com.app.free.studio.lockscreen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.view.LockManagerView;

/**
 * The lock overlay: the lock layout added to the WindowManager over everything else.
 */
public class LockCallback {
	private LockManagerView lockView;
	private View animatedView;
	private WindowManager windowManager;

	public LockCallback(KeyguardService service) {
	}

	/**
	 * Inflates the lock and adds it as an overlay window, unless it is already showing. A
	 * SecurityException (no overlay permission) is left to the caller.
	 */
	@SuppressWarnings("deprecation")
	public void show(Context ctx) {
		// A second show is a no-op, so at most one lock window is added.
		if (isShowing()) {
			return;
		}
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		LockManagerView view = (LockManagerView) View.inflate(ctx, R.layout.lock_screen, null);
		view.setCallback(this);
		// From API 26 apps may only add TYPE_APPLICATION_OVERLAY windows. Both types need the
		// overlay permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// Without FLAG_NOT_FOCUSABLE the overlay takes focus and key input.
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// With the system status bar chosen, it stays visible above the lock.
		if (!LockScreenUtils.getBoolean(ctx, "key_use_system_status_bar", false)) {
			flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				type, flags, PixelFormat.TRANSLUCENT);
		windowManager.addView(view, params);
		// Set only after addView succeeds, so if it throws, isShowing stays false and show can be
		// tried again.
		lockView = view;
	}

	public void hide() {
		if (lockView != null) {
			// windowManager comes from the last show. A hide before any show does nothing.
			windowManager.removeView(lockView);
			lockView = null;
		}
	}

	public boolean isShowing() {
		return lockView != null;
	}

	public void setVisibility(int visibility) {
		if (lockView != null) {
			lockView.setVisibility(visibility);
		}
	}

	/** The lock was unlocked (or a call came in): the overlay goes away. */
	public void onDismiss() {
		hide();
	}

	/**
	 * Picks the view the unlock animation runs on: the wallpaper layer under the pages, a child of
	 * the window's root (a window's root view does not play its own view animations).
	 */
	public void prepareView() {
		// Null while the lock is not showing, so it is only useful after show.
		animatedView = lockView != null ? lockView.findViewById(R.id.background) : null;
	}

	public View getView() {
		return animatedView;
	}

	/** Sets the overlay's visibility; 8 (GONE) hides it while the camera is up. */
	public void onSelect(int visibility) {
		setVisibility(visibility);
	}
}
