/*
 * Keeps one shared registry of activities keyed by name, in the order they were added, so that
 * exit can finish all of them at once.
 */
package com.util.Page;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's open screens by name, so that quitting can close them all.
 */
public class PageViews {
    private static final PageViews instance = new PageViews();
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static PageViews getInstance() {
        return instance;
    }

    /**
     * Entries whose activity is finishing or destroyed are dropped first, so the map holds no dead
     * screens; adding under an existing key replaces that entry without finishing the older
     * activity.
     */
    public void addActivity(String key, Activity activity) {
        Iterator<Activity> it = activities.values().iterator();
        while (it.hasNext()) {
            Activity existing = it.next();
            if (existing.isFinishing() || existing.isDestroyed()) {
                it.remove();
            }
        }
        activities.put(key, activity);
    }

    /**
     * Finishes every screen added.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities.values())) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
