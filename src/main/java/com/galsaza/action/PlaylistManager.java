/*
 * Keeps the playlist names as one string, joined by line breaks, under a single key in a private
 * preferences file. Every change reads the whole list, edits it and writes it back, and
 * synchronized methods keep those steps from overlapping on one instance.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.favorites.InformationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The names of the phone's own playlists (My Playlists), in the order they were made, kept in the
 * app's preferences. A playlist's songs are the phone list of the same name (ActionInitializer).
 */
public class PlaylistManager {

    private static final String PREFS = "my_playlists";
    private static final String KEY = "names";

    private SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized List<String> getPlaylistNames() {
        String stored = prefs().getString(KEY, "");
        List<String> names = new ArrayList<>();
        // The check is needed because splitting an empty string yields one empty name, not an
        // empty list.
        if (!stored.isEmpty()) names.addAll(Arrays.asList(stored.split("\n")));
        return names;
    }

    private void save(List<String> names) {
        // apply writes in the background, while later reads see the new value at once.
        prefs().edit().putString(KEY, String.join("\n", names)).apply();
    }

    public boolean containsPlaylist(String name) {
        return getPlaylistNames().contains(name);
    }

    public synchronized void addPlaylist(String name) {
        List<String> names = getPlaylistNames();
        // A name already present is ignored, so each name appears once.
        if (names.contains(name)) return;
        names.add(name);
        save(names);
    }

    public synchronized void removePlaylist(String name) {
        List<String> names = getPlaylistNames();
        // Saves only when the name was found and removed.
        if (names.remove(name)) save(names);
    }

    /** Drops the playlist's songs. */
    public void deletePlaylistFiles(String name) {
        // The songs are cleared by storing an empty list under the playlist's name; the name
        // itself stays until removePlaylist.
        InformationCenter.setFavoriteList(name, new ArrayList<>());
    }

    public synchronized void renamePlaylist(String oldName, String newName) {
        List<String> names = getPlaylistNames();
        int i = names.indexOf(oldName);
        // An unknown old name leaves everything unchanged; a found one keeps its position.
        if (i < 0) return;
        names.set(i, newName);
        save(names);
    }
}
