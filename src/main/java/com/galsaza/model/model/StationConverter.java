package com.galsaza.model.model;

import com.galsaza.model.AlbumInfo;

/** A track of an album or a program of a station, as the speaker plays it. */
public class StationConverter extends StationItem {
    public static AlbumInfo toAlbumInfo(StationItem item) {
        if (item.url == null || item.url.isEmpty()) return null;
        AlbumInfo info = new AlbumInfo();
        info.title = item.title;
        info.artist = item.artist;
        info.album = item.album;
        info.creator = item.creator;
        info.albumArtURI = item.imageUrl;
        info.playUri = item.url;
        info.song_id = item.id;
        info.sourceType = "Qingtingfm";
        return info;
    }
}
