/*
 * Holds a Qobuz artist with its biography, covers and albums. getImageUrl and getId return this
 * artist's large cover and id instead of the base class's empty strings, so code handling base
 * rows reads them.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/** artist/get with its albums as one row: the artist and its albums (ArtistAlbumTracks). */
public class ArtistAlbumItem extends QobuzBaseItem {
    public String id = "";
    public String name = "";
    public String artist = "";
    /**
     * Kept as text, and "0" until a count is set.
     */
    public String albums_count = "0";
    public String biography = "";
    public String image_large = "";
    public String image_extralarge = "";
    /**
     * Starts as an empty list, so an artist without albums has an empty list rather than null.
     */
    public List<QobuzBaseItem> mArtistAlbumTrackses = new ArrayList<>();

    @Override
    public String getImageUrl() {
        return image_large;
    }

    @Override
    public String getId() {
        return id;
    }
}
