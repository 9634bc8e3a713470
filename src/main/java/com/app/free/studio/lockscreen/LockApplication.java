/*
 * At process start, sets up shared LockScreenUtils state with the application, then loads the
 * AsyncTask class and ignores any error that raises.
 */
package com.app.free.studio.lockscreen;

import android.app.Application;

public class LockApplication extends Application {
	public void onCreate() {
		super.onCreate();
        LockScreenUtils.init(this);
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
            // ignore
        }
    }
}
