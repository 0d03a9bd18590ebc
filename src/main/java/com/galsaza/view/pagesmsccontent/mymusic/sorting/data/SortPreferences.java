package com.galsaza.view.pagesmsccontent.mymusic.sorting.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** How a media server's tracks are sorted, kept in the app's settings: 0 as the server gives them, 1 by track number, 2 by name. */
public class SortPreferences {
    private static final String FILE = "music_sort";
    private static final String KEY = "sort_mode";

    public static int getSortMode() {
        return prefs().getInt(KEY, 0);
    }

    public static void setSortMode(int mode) {
        prefs().edit().putInt(KEY, mode).apply();
    }

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
