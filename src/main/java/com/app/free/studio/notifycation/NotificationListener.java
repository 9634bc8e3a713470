package com.app.free.studio.notifycation;

/** Receives the notifications of the apps turned on, new ones and repeated ones (same key). */
public interface NotificationListener {
    /**
     * The item may carry the key of one delivered earlier. That row is replaced, not added to.
     */
    void onNotification(NotificationItem item);
}
