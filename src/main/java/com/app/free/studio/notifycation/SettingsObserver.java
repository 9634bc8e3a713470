package com.app.free.studio.notifycation;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches the system settings that tell whether notification access is on. */
public class SettingsObserver extends ContentObserver {

    /**
     * onChange runs on this handler's thread. With null, it runs on a binder thread.
     */
    public SettingsObserver(Handler handler) {
        super(handler);
    }
}
