/*
 * One process-wide instance records activities in the order they are added.
 */
package com.elnoren.email.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail screens opened so far, newest last.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();
    /**
     * Weak references, so this list does not keep a finished activity from being garbage
     * collected.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Each call appends a new entry; adding the same activity twice gives two entries.
        activities.add(new WeakReference<>(activity));
    }
}
