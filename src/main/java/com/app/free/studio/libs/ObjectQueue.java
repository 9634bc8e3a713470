package com.app.free.studio.libs;

import java.util.LinkedList;

/** A first-in first-out queue of the items ImageLoader processes. */
public class ObjectQueue<T> {
    /**
     * Has no synchronization; callers on different threads must lock around it.
     */
    private final LinkedList<T> items = new LinkedList<T>();

    public void add(T item) {
        items.addLast(item);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /** Removes and returns the oldest item, or null when empty. */
    public T next() {
        // Null also marks an empty queue, so a stored null item cannot be told apart from empty.
        return items.isEmpty() ? null : items.removeFirst();
    }

    /** Drops the oldest item and returns it (null when empty). */
    public T removeExcess() {
        // Same as next(): the oldest item goes first.
        return next();
    }
}
