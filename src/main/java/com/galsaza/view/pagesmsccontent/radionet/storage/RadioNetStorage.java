/*
 * Saves and restores the user's network stream list as Gson JSON in the preferences file named
 * radionet. RadioNetPrefs keeps the account in that same file under other keys.
 */
package com.galsaza.view.pagesmsccontent.radionet.storage;

import android.content.Context;

import com.galsaza.model.OpenNetWorkStream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** Keeps the user's network streams as JSON in the app's preferences. */
public class RadioNetStorage {
    private static final String PREFS = "radionet";
    private static final String KEY_STREAMS = "open_network_streams";

    public static void saveStreams(Context context, List<OpenNetWorkStream> streams) {
        if (context == null) return;
        // A null list is written as an empty JSON array, so a later load returns an empty list
        // rather than null; apply writes in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_STREAMS, new Gson().toJson(streams == null ? new ArrayList<>() : streams)).apply();
    }

    /** The saved streams, or null when none were ever saved. */
    public static ArrayList<OpenNetWorkStream> loadStreams(Context context) {
        if (context == null) return null;
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_STREAMS, null);
        if (json == null) return null;
        // The TypeToken keeps the element type, so Gson builds OpenNetWorkStream objects rather
        // than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<OpenNetWorkStream>>() {}.getType());
    }
}
