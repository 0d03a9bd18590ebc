/*
 * Builds the AlbumInfo entry that the recently played lists keep for one Qobuz item, filling its
 * title, cover, search address and a fixed Qobuz source.
 */
package com.galsaza.action.recent.converter;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** A played album or playlist as an entry of the recently played lists: its title, cover and address. */
public class RecentItemConverter {

    public static AlbumInfo convert(QobuzBaseItem item, String searchUrl) {
        if (item == null) return null;
        AlbumInfo info = new AlbumInfo();
        // A playlist's title comes from its name field and other items use title; the album name
        // below repeats whichever was picked.
        info.title = item instanceof QobuzPlaylistItem ? ((QobuzPlaylistItem) item).name : item.title;
        if (item instanceof QobuzNewReleasesItem) {
            info.artist = ((QobuzNewReleasesItem) item).artist_name;
            info.AlbumId = ((QobuzNewReleasesItem) item).id;
        }
        info.album = info.title;
        info.albumArtURI = item.getImageUrl();
        info.searchUrl = searchUrl == null ? "" : searchUrl;
        info.source = "Qobuz";
        info.sourceType = "Qobuz";
        return info;
    }
}
