/*
 * Turns a station or program into the AlbumInfo the speaker plays, copying its texts, cover and id
 * and marking the source "Qingtingfm".
 */
package com.galsaza.model.qingting;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.model.StationItem;

/** A station or program of a category page, as the speaker plays it. */
public class StationAlbumInfo extends StationItem {
    public static AlbumInfo convert(StationAlbumInfo item) {
        // Without an address there is nothing to play, so null is returned and callers must check
        // for it.
        if (item.url == null || item.url.isEmpty()) return null;
        AlbumInfo info = new AlbumInfo();
        info.title = item.title;
        info.artist = item.artist;
        info.album = item.album;
        info.creator = item.creator;
        // The cover is read from albumArtUrl, not imageUrl.
        info.albumArtURI = item.albumArtUrl;
        info.playUri = item.url;
        info.song_id = item.id;
        info.sourceType = "Qingtingfm";
        return info;
    }
}
