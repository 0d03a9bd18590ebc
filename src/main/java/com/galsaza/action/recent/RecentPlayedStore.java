package com.galsaza.action.recent;

import com.galsaza.model.AlbumInfo;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What was played recently (a media server's folder or a service's album as a play list, a
 * service's item as an AlbumInfo), by list name and kind, newest first; an entry played again
 * (same source and id, or same search url) moves to the front. Kept in memory for the app's run.
 */
public class RecentPlayedStore {
    private static final RecentPlayedStore INSTANCE = new RecentPlayedStore();
    /** How many entries a list keeps. */
    private static final int MAX = 100;
    private final Map<String, List<Object>> lists = new HashMap<>();

    public static RecentPlayedStore getInstance() {
        return INSTANCE;
    }

    public void save(String listName, String kind, LPPlayMusicList played) {
        put(listName, kind, played);
    }

    public void save(String listName, String kind, AlbumInfo played) {
        put(listName, kind, played);
    }

    private synchronized void put(String listName, String kind, Object played) {
        if (played == null) return;
        List<Object> list = lists.computeIfAbsent(listName + "/" + kind, k -> new ArrayList<>());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key(list.get(i)).equals(key(played))) list.remove(i);
        }
        list.add(0, played);
        while (list.size() > MAX) list.remove(list.size() - 1);
    }

    private static String key(Object entry) {
        if (entry instanceof AlbumInfo) return "url:" + ((AlbumInfo) entry).searchUrl;
        LPPlayHeader header = ((LPPlayMusicList) entry).getHeader();
        return header == null ? "" : header.getMediaSource() + "/" + header.getHeadId();
    }
}
