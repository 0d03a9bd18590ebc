package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

/** One track of a Tidal track list, as a track list's adapter hands it to its page. */
public class TiDalTracksBaseItem {
    public long song_id;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String albumArtURI = "";

    /** The track as the speaker plays it; null for no track. */
    public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
        if (item == null) return null;
        AlbumInfo info = new AlbumInfo();
        info.song_id = item.song_id;
        info.title = item.title;
        info.artist = item.artist;
        info.album = item.album;
        info.albumArtURI = item.albumArtURI;
        return info;
    }
}
