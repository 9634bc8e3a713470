package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification source for systems without NotificationListenerService: notifications
 * arrive as TYPE_NOTIFICATION_STATE_CHANGED events carrying the Notification. Only while the
 * lock has set it active are they collected and handed on, since removals are never reported
 * here and older entries would go stale.
 */
public class NotificationService extends AccessibilityService {
    /**
     * This field is set in onCreate and again by register(), and cleared only by this instance's
     * own destroy.
     */
    private static NotificationService instance;

    private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationListener listener;
    private boolean active;

    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        listener = null;
        super.onDestroy();
    }

    /** Makes this the instance the lock reads from; the enabled apps are read on each event. */
    public void register() {
        instance = this;
    }

    /** Asks the system for the notification events. */
    public void requestActive() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only notification events are requested. Events of this type less than 100 ms apart reach
        // the service as the last one only.
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    /** While inactive, notification events are neither collected nor handed on. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public List<NotificationItem> getNotifications() {
        return new ArrayList<NotificationItem>(notifications);
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * Other apps' notifications cannot be cancelled from here, so the listed ones are only
     * dropped from the lists.
     */
    public void dismissAll(List<NotificationItem> items) {
        // items must not be the internal list. Scanning backward keeps remove(i) from skipping the
        // entry after it.
        for (NotificationItem item : items) {
            for (int i = notifications.size() - 1; i >= 0; i--) {
                if (notifications.get(i).key.equals(item.key)) {
                    notifications.remove(i);
                }
            }
        }
        items.clear();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events that arrive while inactive are dropped, not queued, so those notifications never
        // show.
        if (!active || event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            return;
        }
        Parcelable data = event.getParcelableData();
        // Events without a Notification, such as toasts, are skipped.
        if (!(data instanceof Notification) || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (!NotificationItem.isAppEnabled(this, packageName)) {
            return;
        }
        Notification notification = (Notification) data;
        // A when of 0 means no time was set, so the arrival time is shown instead.
        long when = notification.when != 0 ? notification.when : System.currentTimeMillis();
        // The key starts as the package name, so all untitled notifications of an app share one
        // row.
        NotificationItem item = new NotificationItem(this, packageName, packageName,
                notification, when);
        // No id comes with the event: the app and the title stand for the notification.
        if (item.title != null) {
            // Example key: "pkg:Title". A repeated title updates its row, and a new title adds
            // one.
            item.key = packageName + ":" + item.title;
        }
        int i = 0;
        while (i < notifications.size() && !notifications.get(i).key.equals(item.key)) {
            i++;
        }
        // Replacing in place keeps the row where it was.
        if (i < notifications.size()) {
            notifications.set(i, item);
        } else {
            notifications.add(item);
        }
        if (listener != null) {
            listener.onNotification(item);
        }
    }

    /**
     * There is no feedback to stop.
     */
    @Override
    public void onInterrupt() {
    }
}
