/*
 * Turns a live station found by search into the AlbumInfo the speaker plays, using the station's
 * title as both title and artist.
 */
package com.galsaza.model.model.albumitems;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.model.album.AlbumDetail;

/** A live station found by search. */
public class RadioItem extends AlbumDetail {
    public static AlbumInfo toAlbumInfo(RadioItem item) {
        AlbumInfo info = new AlbumInfo();
        info.title = item.title;
        info.artist = item.title;
        // A missing "large_thumb" entry gives an empty cover, and a null url gives an empty
        // playUri, so a result is always returned.
        info.albumArtURI = item.images.containsKey("large_thumb") ? item.images.get("large_thumb") : "";
        info.playUri = item.url == null ? "" : item.url;
        info.song_id = item.id;
        info.sourceType = "Qingtingfm";
        return info;
    }
}
