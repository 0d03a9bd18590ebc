package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.artist.ArtistAlbumItem;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** An album row (new releases and the album lists): its id, artist, genre, cover and, once its page has loaded, its details. */
public class QobuzNewReleasesItem extends QobuzBaseItem {
    public String id = "";
    public String artist_id = "";
    public String artist_name = "";
    public String genre_id = "";
    public String genre_name = "";
    public String image_large = "";
    public String image_extralarge = "";
    public String released_at = "";
    public String label_name = "";
    public String media_count = "";
    public String tracks_count = "";
    public String maximum_bit_depth = "";
    public String maximum_sampling_rate = "";
    public boolean hires;
    /** the release date (yyyy-mm-dd) */
    public String release_date_original = "";
    /** the artist's album count, once the artist page has loaded the artist */
    public int artist_albums_count;
    /** the artist as the artist page loaded it (its biography), for the biography page */
    public ArtistAlbumItem biography_content;

    /** The album as the album page takes it (album rows are albums already). */
    public QobuzNewReleasesItem coverReleaseItem(QobuzNewReleasesItem item) {
        return item;
    }

    @Override
    public String getImageUrl() {
        return image_large;
    }

    @Override
    public String getId() {
        return id;
    }
}
