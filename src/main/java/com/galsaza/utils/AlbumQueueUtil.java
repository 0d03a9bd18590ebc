package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/** The list of tracks last handed to the speaker as a queue (the recently played list). */
public class AlbumQueueUtil {

    private static final List<AlbumInfo> albumList = new ArrayList<>();

    /** Keeps the list about to be played as the current album list. */
    public static synchronized void prepareQueue(List<AlbumInfo> list) {
        if (list == null || list == albumList) return;
        List<AlbumInfo> copy = new ArrayList<>(list);
        albumList.clear();
        albumList.addAll(copy);
    }

    public static synchronized List<AlbumInfo> getAlbumList() {
        return new ArrayList<>(albumList);
    }
}
