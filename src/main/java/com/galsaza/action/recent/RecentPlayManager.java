package com.galsaza.action.recent;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists of what was played recently, by list name and kind, newest first; an entry played
 * again moves to the front. Kept in memory for the app's run.
 */
public class RecentPlayManager {
    private static final RecentPlayManager INSTANCE = new RecentPlayManager();
    /** How many entries a list keeps. */
    private static final int MAX = 100;
    private final Map<String, List<AlbumInfo>> lists = new HashMap<>();

    public static RecentPlayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String listName, String kind, AlbumInfo item) {
        if (item == null) return;
        List<AlbumInfo> list = lists.get(listName + "/" + kind);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(listName + "/" + kind, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).searchUrl.equals(item.searchUrl)) list.remove(i);
        }
        list.add(0, item);
        while (list.size() > MAX) list.remove(list.size() - 1);
    }

    public synchronized List<AlbumInfo> get(String listName, String kind) {
        List<AlbumInfo> list = lists.get(listName + "/" + kind);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
