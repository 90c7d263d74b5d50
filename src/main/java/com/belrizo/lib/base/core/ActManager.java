/*
 * Holds one shared registry of activities. The activities sit on a stack in the order they were
 * added, and there are named boxes of activities that are closed as a group. Every finishing path
 * goes through finishActivity(Activity). That method takes the activity off the stack and then
 * finishes it, so finishing an activity that was never added is allowed. The class and
 * all-activity variants loop over a copy, because finishActivity changes the stack while they run.
 */
package com.belrizo.lib.base.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps the open activities in start order, and named boxes of activities that are finished
 * together.
 */
public class ActManager {
    private static ActManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();
    private final Map<String, Map<String, Activity>> boxes = new HashMap<String, Map<String, Activity>>();

    private ActManager() {
    }

    /**
     * Created lazily on first call. synchronized makes sure two threads calling at the same time
     * get one instance.
     */
    public static synchronized ActManager getActManager() {
        if (instance == null) {
            instance = new ActManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishActivity(Class<?> clazz) {
        // A copy is iterated because finishActivity removes from activityStack during the loop;
        // iterating the stack itself would fail on the first removal.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class match, so instances of subclasses are left open.
            if (activity.getClass().equals(clazz)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }

    /**
     * The box of that name, created empty on first use; ActivityBox.put fills it.
     */
    public Map<String, Activity> getABox(String boxName) {
        Map<String, Activity> box = boxes.get(boxName);
        if (box == null) {
            // LinkedHashMap keeps the order of put, so a box is finished in the order its
            // activities were added.
            box = new LinkedHashMap<String, Activity>();
            boxes.put(boxName, box);
        }
        return box;
    }

    public void finishBox(String boxName) {
        // The box is removed before its activities are finished. A later getABox with the same
        // name starts with an empty box, and finishing an unknown name does nothing.
        Map<String, Activity> box = boxes.remove(boxName);
        if (box != null) {
            for (Activity activity : box.values()) {
                finishActivity(activity);
            }
        }
    }
}
