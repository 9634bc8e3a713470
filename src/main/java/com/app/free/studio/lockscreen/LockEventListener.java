/*
 * Callback contract through which a lock view tells its owner about lock and unlock transitions,
 * attachment, touches and selections.
 */
package com.app.free.studio.lockscreen;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

public interface LockEventListener {
	void onUnlock();
	void onLock();
	void onViewAttached(LockManagerView slidingLockManager);
	void onStateChanged(boolean unlocked);
	void onTouch(MotionEvent event);
	void onSelect(int selected);
}
