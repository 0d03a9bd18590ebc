package com.galsaza.action.recent;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The play lists played recently (a media server's folder, a service's album), by list name and
 * kind, newest first; a list played again (same source and id) moves to the front. Kept in memory
 * for the app's run.
 */
public class RecentPlayedStore {
    private static final RecentPlayedStore INSTANCE = new RecentPlayedStore();
    /** How many lists a name keeps. */
    private static final int MAX = 100;
    private final Map<String, List<LPPlayMusicList>> lists = new HashMap<>();

    public static RecentPlayedStore getInstance() {
        return INSTANCE;
    }

    public synchronized void save(String listName, String kind, LPPlayMusicList played) {
        if (played == null) return;
        List<LPPlayMusicList> list = lists.computeIfAbsent(listName + "/" + kind, k -> new ArrayList<>());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (key(list.get(i)).equals(key(played))) list.remove(i);
        }
        list.add(0, played);
        while (list.size() > MAX) list.remove(list.size() - 1);
    }

    private static String key(LPPlayMusicList list) {
        LPPlayHeader header = list.getHeader();
        return header == null ? "" : header.getMediaSource() + "/" + header.getHeadId();
    }
}
