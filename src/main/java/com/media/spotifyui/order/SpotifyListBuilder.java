/*
 * Keeps the sort order chosen for each kind of list, stored per order key in a private preferences
 * file reached through MusicConfig.context. buildList reads that choice and returns a reordered
 * copy. An order it does not sort by, including the default "date", leaves the rows as they came.
 */
package com.media.spotifyui.order;

import android.content.Context;
import android.text.TextUtils;

import com.musicsdk.config.MusicConfig;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sort order chosen for a kind of list (kept in preferences under its order key) and the list
 * rebuilt in that order; the service's own order stands for "date" and "added".
 */
public class SpotifyListBuilder {
    private static final String PREFS = "spotify_order";

    public static String getOrder(String orderKey) {
        // With nothing stored, the order is "date", which buildList does not sort.
        return MusicConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(orderKey, "date");
    }

    public static void setOrder(String orderKey, String order) {
        MusicConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(orderKey, order).apply();
    }

    public static LPPlayMusicList buildList(String orderKey, LPPlayMusicList musicList) {
        // The same object is returned untouched for a null list, null rows or an empty key.
        if (musicList == null || musicList.getList() == null || TextUtils.isEmpty(orderKey)) return musicList;
        final String order = getOrder(orderKey);
        // Sorting a copy leaves the caller's rows unchanged.
        List<LPPlayItem> rows = new ArrayList<>(musicList.getList());
        Comparator<LPPlayItem> by = null;
        // "name" and "tracks" both sort by track name. Text is compared lower-cased, with null as
        // "", so the names b, A and null end up as null, A, b.
        if (order.equals("name") || order.equals("tracks")) by = Comparator.comparing(i -> text(i.getTrackName()));
        else if (order.equals("albums")) by = Comparator.comparing(i -> text(i.getAlbumName()));
        else if (order.equals("artists")) by = Comparator.comparing(i -> text(i.getTrackArtist()));
        else if (order.equals("duration")) by = Comparator.comparingLong(LPPlayItem::getTrackDuration);
        // Collections.sort is stable, so rows with equal keys keep their original order.
        if (by != null) Collections.sort(rows, by);
        // A new list object is always returned for a usable input, with the header, account and
        // index carried over.
        LPPlayMusicList sorted = new LPPlayMusicList();
        sorted.setHeader(musicList.getHeader());
        sorted.setAccount(musicList.getAccount());
        sorted.setIndex(musicList.getIndex());
        sorted.setList(rows);
        return sorted;
    }

    private static String text(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
