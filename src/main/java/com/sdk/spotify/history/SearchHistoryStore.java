/*
 * Keeps a capped, newest-first history in one static list shared by all callers, and writes each
 * change back as JSON under a single preferences key that load reads. Call load before the first
 * change: until then the list is empty, and a save would replace the stored history with only the
 * new entries. Every public method is synchronized on the class, so changes and saves do not
 * interleave.
 */
package com.sdk.spotify.history;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.config.MusicConfig;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import java.util.ArrayList;
import java.util.List;

/** The Spotify search history: the entries tapped in results, newest first, kept in preferences. */
public class SearchHistoryStore {
    private static final int MAX = 20;
    private static List<SpotifyPlayItem> items = new ArrayList<>();

    public static synchronized void load() {
        List<SpotifyPlayItem> saved = JsonConverter.fromJson(
                MusicConfig.context.getSharedPreferences("spotify_search", Context.MODE_PRIVATE).getString("history", null),
                new TypeToken<List<SpotifyPlayItem>>() {
                });
        // A null result leaves an empty list, so items is never null.
        items = saved == null ? new ArrayList<SpotifyPlayItem>() : saved;
    }

    public static synchronized void addItem(SpotifyPlayItem item) {
        remove(item);
        items.add(0, item);
        while (items.size() > MAX) items.remove(items.size() - 1);
        save();
    }

    public static synchronized void deleteItem(SpotifyPlayItem item) {
        remove(item);
        save();
    }

    public static synchronized void clear() {
        items.clear();
        save();
    }

    /** The history as a list to show and play, or null when it is empty. */
    public static synchronized LPPlayMusicList getHistory() {
        if (items.isEmpty()) return null;
        LPPlayHeader header = new LPPlayHeader();
        header.setMediaSource("Spotify");
        LPPlayMusicList list = new LPPlayMusicList();
        list.setHeader(header);
        // A copy, so later changes to the history do not reach a list already handed out.
        list.setList(new ArrayList<LPPlayItem>(items));
        return list;
    }

    private static void remove(SpotifyPlayItem item) {
        // Walks backward so that a removal does not shift entries still to be checked. Entries
        // match by URI, and an entry with a null URI is never removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getUri() != null && items.get(i).getUri().equals(item.getUri())) items.remove(i);
        }
    }

    private static void save() {
        MusicConfig.context.getSharedPreferences("spotify_search", Context.MODE_PRIVATE).edit()
                .putString("history", JsonConverter.toJson(items)).apply();
    }
}
