/*
 * Keeps one class-name entry per register call in a shared list, with all access synchronized, and
 * contains answers whether any entry remains.
 */
package com.cyralin.novellibrary.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Class names of the live activities: each registers on create and unregisters on destroy, so a
 * caller can tell whether a screen is running.
 */
public class EventRegistry {

    /**
     * A list, not a set: two live instances of one activity class add two entries, and the name
     * stays listed until both unregister.
     */
    private static final List<String> names = new ArrayList<>();

    public static synchronized void register(Object owner) {
        names.add(owner.getClass().getName());
    }

    public static synchronized void unregister(Object owner) {
        names.remove(owner.getClass().getName());
    }

    public static synchronized boolean contains(String className) {
        return names.contains(className);
    }

    public static boolean isRegistered(String className) {
        return contains(className);
    }

    public static synchronized void clear() {
        names.clear();
    }
}
