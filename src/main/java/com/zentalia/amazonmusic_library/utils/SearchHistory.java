/*
 * Keeps all searches as one JSON array under the key "history" in their own preferences file. Each
 * public method reads the whole array through all(), changes it in memory, and writes it back
 * through save(), so nothing is cached between calls. Searches of every type share the one array,
 * and filtering by searchType keeps their newest-first order.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The Amazon Music searches made on this phone, newest first, kept in its preferences. */
public class SearchHistory {
    private final SharedPreferences prefs = WAApplication.appInstance.getSharedPreferences("amazon_music_search", Context.MODE_PRIVATE);

    private List<PrimeMusicSearchHistoryItem> all() {
        // A missing key reads as "[]"; Gson returns null for a stored "null", and the next line
        // turns that into an empty list.
        List<PrimeMusicSearchHistoryItem> items = new Gson().fromJson(prefs.getString("history", "[]"),
                new TypeToken<List<PrimeMusicSearchHistoryItem>>() { }.getType());
        return items == null ? new ArrayList<>() : items;
    }

    private void save(List<PrimeMusicSearchHistoryItem> items) {
        prefs.edit().putString("history", new Gson().toJson(items)).apply();
    }

    public List<PrimeMusicSearchHistoryItem> getHistory(String type) {
        List<PrimeMusicSearchHistoryItem> items = new ArrayList<>();
        for (PrimeMusicSearchHistoryItem item : all()) {
            if (item.searchType.equals(type)) items.add(item);
        }
        return items;
    }

    public boolean contains(PrimeMusicSearchHistoryItem item) {
        return all().contains(item);
    }

    public void add(PrimeMusicSearchHistoryItem item) {
        List<PrimeMusicSearchHistoryItem> items = all();
        // Index 0 keeps the newest search first; there is no duplicate check here, which is left
        // to contains().
        items.add(0, item);
        save(items);
    }

    public void remove(PrimeMusicSearchHistoryItem item) {
        List<PrimeMusicSearchHistoryItem> items = all();
        // List.remove(Object) drops only the first entry that is equal to the item.
        items.remove(item);
        save(items);
    }

    public void clear(String type) {
        List<PrimeMusicSearchHistoryItem> items = all();
        // Iterator.remove drops every item of the given type without breaking the loop, and items
        // of other types keep their order.
        for (Iterator<PrimeMusicSearchHistoryItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().searchType.equals(type)) it.remove();
        }
        save(items);
    }
}
