/*
 * Wraps a Napster track, album, playlist or station as one song row. Each static convert overload
 * keeps the source object in its own field and fills the shared title, album, artist and cover
 * fields from it.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

/** A Napster track, album, playlist or station as a song row the pages hand to the speaker and the options menu. */
public class RhapsodyAlbumInfo extends AlbumInfo {
    public String TrackId = "";
    public RhapsodyTrack RhapsodyTracks;
    public RhapsodyAlbum RhapsodyAlbum;
    public Station RhapsodyStation;
    public Playlist RhapsodyPlaylist;

    /**
     * This is the album cover address, where %s takes the album id, so an album id X gives
     * .../albums/X/images/500x500.png.
     */
    private static final String IMAGES = "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png";

    public static RhapsodyAlbumInfo convert(RhapsodyTrack track, String source) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyTracks = track;
        info.TrackId = track.id;
        info.title = track.name;
        info.artist = track.artistName;
        info.creator = track.artistName;
        // The nested album's name wins, and albumName is used only when the track came without an
        // album object.
        info.album = track.album != null ? track.album.name : track.albumName;
        info.playUri = track.previewURL;
        // Seconds become ms through a long multiply, so 215 s gives 215000.
        info.duration = track.playbackSeconds * 1000L;
        info.source = source;
        info.sourceType = source;
        // Without a nested album no album id is known, so the cover stays as AlbumInfo left it.
        if (track.album != null) info.albumArtURI = String.format(IMAGES, track.album.id);
        return info;
    }

    public static RhapsodyAlbumInfo convert(RhapsodyAlbum album) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyAlbum = album;
        info.title = album.name;
        info.album = album.name;
        info.artist = album.artistName;
        info.creator = album.artistName;
        info.albumArtURI = String.format(IMAGES, album.id);
        return info;
    }

    public static RhapsodyAlbumInfo convert(Playlist playlist) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyPlaylist = playlist;
        info.title = playlist.name;
        info.album = playlist.name;
        return info;
    }

    public static RhapsodyAlbumInfo convert(Station station) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyStation = station;
        info.title = station.name;
        info.album = station.name;
        if (station.image != null) info.albumArtURI = station.image.url;
        return info;
    }
}
