package com.galsaza.view.pagesmsccontent.mymusic;

import com.galsaza.model.AlbumInfo;

/** Where a phone track's cover is: the one it names, else its album's art in the media store. */
public class AlbumArtHelper {

    public static String getAlbumArtUri(AlbumInfo track) {
        if (track == null) return "";
        if (track.albumArtURI != null && !track.albumArtURI.isEmpty()) return track.albumArtURI;
        return track.album_id > 0 ? "content://media/external/audio/albumart/" + track.album_id : "";
    }
}
