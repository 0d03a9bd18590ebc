/*
 * Keeps one failed feedback in the app's private preferences file "feedback", as Gson JSON under a
 * single key. Each save therefore replaces the one before, and clear drops it.
 */
package com.galsaza.action.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.google.gson.Gson;

/** The last feedback that could not be sent, kept until a later one goes through. */
public class FailedLogStore {
    private static final FailedLogStore INSTANCE = new FailedLogStore();
    private static final String KEY = "failed_feedback";

    public static FailedLogStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    /**
     * apply changes the preferences in memory at once and writes them to disk in the background.
     */
    public void save(LogInfoItem item) {
        prefs().edit().putString(KEY, new Gson().toJson(item)).apply();
    }

    public void clear() {
        prefs().edit().remove(KEY).apply();
    }
}
