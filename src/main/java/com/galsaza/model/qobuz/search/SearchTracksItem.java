package com.galsaza.model.qobuz.search;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

/** A track row of search, favourites and purchases: the track, its album and that album's genres. */
public class SearchTracksItem extends QobuzBaseItem {
    public String id = "";
    public String album_id = "";
    public String album_title = "";
    public String album_artist_id = "";
    public String album_artist_name = "";
    public String image_large = "";
    public List<Integer> album_genre_path = new ArrayList<>();
    public boolean displayable = true;
    /** the search page's row kind: 1 a section heading, 2 its see-all row, -1 a result */
    public int local_type = -1;

    @Override
    public String getImageUrl() {
        return image_large;
    }

    /** The track's album, as the album page takes it. */
    public QobuzNewReleasesItem coverReleaseItem(SearchTracksItem item) {
        QobuzNewReleasesItem album = new QobuzNewReleasesItem();
        album.id = item.album_id;
        album.title = item.album_title;
        album.artist_id = item.album_artist_id;
        album.artist_name = item.album_artist_name;
        album.image_large = item.image_large;
        return album;
    }

    /** The track as the speaker's queue takes it. */
    public AlbumInfo convertAlbums(QobuzBaseItem item) {
        SearchTracksItem t = (SearchTracksItem) item;
        AlbumInfo info = new AlbumInfo();
        info.title = t.title;
        info.artist = t.album_artist_name;
        info.creator = t.album_artist_name;
        info.album = t.album_title;
        info.AlbumId = t.album_id;
        info.albumArtURI = t.image_large;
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

    /** The track as the speaker's play list takes it (play last). */
    public LPPlayItem covert2PlayItem() {
        LPPlayItem play = new LPPlayItem();
        play.setTrackId(id);
        play.setTrackName(title);
        play.setTrackImage(image_large);
        play.setTrackArtist(album_artist_name);
        play.setArtistId(album_artist_id);
        play.setTrackDuration(duration);
        play.setAlbumName(album_title);
        play.setAlbumId(album_id);
        play.setStepType(1);
        return play;
    }
}
