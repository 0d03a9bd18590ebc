/*
 * Filters a list the page already holds, without any request, into a new list. It keeps the same
 * item objects in their original order.
 */
package com.musicsdk.spotifyui.search;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Searches a list the page already holds: the entries whose name or artist has the keyword. */
public class SearchHelper {
    /**
     * The result is never null. A null list gives empty rows and no header. An empty keyword keeps
     * the header and account but matches nothing.
     */
    public static LPPlayMusicList search(String keyword, LPPlayMusicList musicList) {
        LPPlayMusicList found = new LPPlayMusicList();
        List<LPPlayItem> rows = new ArrayList<>();
        found.setList(rows);
        if (musicList == null) return found;
        found.setHeader(musicList.getHeader());
        found.setAccount(musicList.getAccount());
        if (TextUtils.isEmpty(keyword) || musicList.getList() == null) return found;
        // Locale.ROOT keeps matching independent of the device language, for example the Turkish
        // dotless i. The keyword "Ab" matches the name "cabin".
        String k = keyword.toLowerCase(Locale.ROOT);
        for (LPPlayItem item : musicList.getList()) {
            if (contains(item.getTrackName(), k) || contains(item.getTrackArtist(), k)) rows.add(item);
        }
        return found;
    }

    private static boolean contains(String text, String keyword) {
        // A null name or artist never matches.
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }
}
