package com.galsaza.model.qobuz.newrelease;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;

/** A track of an album page. */
public class NewReleaseDetailTracks extends QobuzBaseItem {
    public String id = "";
    public String performer_name = "";
    public boolean displayable = true;

    /** The track as the speaker's queue takes it; the album page fills in the album's part. */
    public AlbumInfo convertAlbums(QobuzBaseItem item) {
        NewReleaseDetailTracks t = (NewReleaseDetailTracks) item;
        AlbumInfo info = new AlbumInfo();
        info.title = t.title;
        info.artist = t.performer_name;
        info.creator = t.performer_name;
        info.SongID = t.id;
        info.song_id = Long.parseLong(t.id);
        info.duration = t.duration * 1000;
        info.source = "Qobuz";
        info.sourceType = "Qobuz";
        return info;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean displayable() {
        return displayable;
    }

    /** The track with its album's cover, title and ids, as the speaker's queue and presets take it. */
    public AlbumInfo convertAlbums(QobuzBaseItem item, String image, String album, String albumId, String artistName, String artistId) {
        AlbumInfo info = convertAlbums(item);
        info.albumArtURI = image == null ? "" : image;
        info.album = album == null ? "" : album;
        info.AlbumId = albumId == null ? "" : albumId;
        if (artistName != null && !artistName.isEmpty()) info.artist = artistName;
        return info;
    }

    /** The track with its album's cover, title and ids, as the speaker's play list takes it (play last). */
    public LPPlayItem covert2PlayItem(String image, String artistName, String artistId, String album, String albumId) {
        LPPlayItem play = new LPPlayItem();
        play.setTrackId(id);
        play.setTrackName(title);
        play.setTrackImage(image);
        play.setTrackArtist(performer_name.isEmpty() ? artistName : performer_name);
        play.setArtistId(artistId);
        play.setTrackDuration(duration);
        play.setAlbumName(album);
        play.setAlbumId(albumId);
        play.setStepType(1);
        return play;
    }
}
