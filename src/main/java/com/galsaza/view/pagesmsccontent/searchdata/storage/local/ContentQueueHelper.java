package com.galsaza.view.pagesmsccontent.searchdata.storage.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** Keeps the search history, a JSON list, in the app's preferences. */
public class ContentQueueHelper {
    private static final String PREFS = "search_history";
    private static final String KEY = "history_json";

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSearchHistory(String json) {
        prefs().edit().putString(KEY, json).apply();
    }

    /** The stored JSON, or an empty string when nothing was searched yet. */
    public static String loadSearchHistory() {
        return prefs().getString(KEY, "");
    }
}
