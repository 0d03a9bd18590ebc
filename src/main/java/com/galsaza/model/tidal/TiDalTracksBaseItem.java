package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

/**
 * One entry of a Tidal list (a track, or an album, playlist or artist shown as a row or tile): the
 * song fields it shares with what the speaker plays, plus Tidal's own ids.
 */
public class TiDalTracksBaseItem extends AlbumInfo {
    /** Set on the "new playlist" row of My Music's playlists. */
    public boolean bCreateNewPlaylist = false;
    /** How many tracks an album or playlist has. */
    public int track;

    /** The track as the speaker plays it; null for no track. */
    public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
        if (item == null) return null;
        AlbumInfo info = new AlbumInfo();
        info.song_id = item.song_id;
        info.title = item.title;
        info.artist = item.artist;
        info.album = item.album;
        info.albumArtURI = item.albumArtURI;
        info.album_id = item.album_id;
        info.Singer_ID = item.Singer_ID;
        info.duration = item.duration;
        info.playUri = item.playUri;
        info.sourceType = "Tidal";
        return info;
    }

    /** A copy of the entry (of its own class, so a playlist stays a playlist). */
    public static TiDalTracksBaseItem covert2TracksBaseItem(TiDalTracksBaseItem item) {
        TiDalTracksBaseItem copy;
        if (item instanceof TiDalPlaylistsTracksItem) {
            TiDalPlaylistsTracksItem p = new TiDalPlaylistsTracksItem();
            p.uuid = ((TiDalPlaylistsTracksItem) item).uuid;
            p.numberOfTracks = ((TiDalPlaylistsTracksItem) item).numberOfTracks;
            p.mtype = ((TiDalPlaylistsTracksItem) item).mtype;
            copy = p;
        } else {
            copy = new TiDalTracksBaseItem();
        }
        copy.parse(item);
        copy.song_id = item.song_id;
        copy.album_id = item.album_id;
        copy.Singer_ID = item.Singer_ID;
        copy.duration = item.duration;
        copy.track = item.track;
        copy.bCreateNewPlaylist = item.bCreateNewPlaylist;
        return copy;
    }
}
