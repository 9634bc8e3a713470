/*
 * Keeps an in-memory list of the notifications posted by apps the user turned on, while
 * notification access is connected. On connection the service publishes itself through a static
 * field and seeds the list with the active notifications. After that it adds or replaces entries
 * by key as they are posted and drops them as they are removed. Only new posts reach the
 * registered listener; callers read a copy of the list and cancel entries through dismissAll.
 */
package com.app.free.studio.notifycation;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the notifications of the apps turned on in NotificationCenter (API 18+) and hands
 * each posted one to the lock. getInstance() is null while notification access is off.
 */
public class NotificationListenerServiceImp extends NotificationListenerService {
    private static NotificationListenerServiceImp instance;

    private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationListener listener;

    public static NotificationListenerServiceImp getInstance() {
        return instance;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        try {
            // Seeds the list with notifications already showing; the listener is not told about
            // these.
            StatusBarNotification[] active = getActiveNotifications();
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    collect(sbn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static field only if it still points here, so destroying an older instance
        // cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
        listener = null;
        super.onDestroy();
    }

    public List<NotificationItem> getNotifications() {
        // Returns a copy, so callers can iterate it or pass it to dismissAll while new posts
        // change the list.
        return new ArrayList<NotificationItem>(notifications);
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationItem item = collect(sbn);
        // Notifications from apps that are turned off give null and are neither kept nor reported.
        if (item != null && listener != null) {
            listener.onNotification(item);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        remove(sbn.getKey());
    }

    /** Cancels the listed notifications and clears the list. */
    public void dismissAll(List<NotificationItem> items) {
        for (NotificationItem item : items) {
            try {
                cancelNotification(item.key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops the entry at once; if the system also reports the removal, removing a missing
            // key again does nothing.
            remove(item.key);
        }
        // Empties the caller's list too, so its contents match the dismissed entries.
        items.clear();
    }

    /** Keeps a notification of an app turned on, replacing the one with the same key. */
    private NotificationItem collect(StatusBarNotification sbn) {
        // The per-app switch is read on every notification, so turning an app on or off applies to
        // the next one.
        if (!NotificationItem.isAppEnabled(this, sbn.getPackageName())) {
            return null;
        }
        NotificationItem item = new NotificationItem(this, sbn.getKey(), sbn.getPackageName(),
                sbn.getNotification(), sbn.getPostTime());
        // A linear search by key. A repost, for example an updated message count, overwrites its
        // entry and keeps its position.
        for (int i = 0; i < notifications.size(); i++) {
            if (item.key.equals(notifications.get(i).key)) {
                notifications.set(i, item);
                return item;
            }
        }
        notifications.add(item);
        return item;
    }

    private void remove(String key) {
        Iterator<NotificationItem> items = notifications.iterator();
        while (items.hasNext()) {
            // Removes every entry with this key, though collect keeps at most one per key.
            if (items.next().key.equals(key)) {
                items.remove();
            }
        }
    }
}
