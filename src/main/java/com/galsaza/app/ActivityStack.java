/*
 * Keeps a list of the app's live activities, oldest first, by registering itself for activity
 * lifecycle callbacks. Each activity is appended when it is created and dropped when it is
 * destroyed. finishActivity(Class) finishes every listed activity of exactly that class. Every
 * method that touches the list is synchronized on the single instance.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first: each one is kept from its creation until it is
 * destroyed or removed, so a page can close an activity further down by its class.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first getInstance call; later calls return this same instance.
     */
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        // Drops the activity from the list at once rather than waiting for onActivityDestroyed;
        // the later remove then finds nothing and returns false.
        activities.remove(activity);
        activity.finish();
    }

    public synchronized void finishActivity(Class<?> type) {
        // Loops over a copy because finishActivity(Activity) removes entries from the live list,
        // which would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches on exact class equality, so a subclass of type is not finished.
            if (activity.getClass() == type) finishActivity(activity);
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
