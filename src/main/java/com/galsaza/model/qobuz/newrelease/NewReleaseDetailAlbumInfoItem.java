/*
 * Holds one album's metadata from album/get. getImageUrl and getId return its large cover and id
 * instead of the empty strings QobuzBaseItem gives, so code handling base rows reads this album's.
 */
package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** The album part of album/get: what the album page shows above its tracks. */
public class NewReleaseDetailAlbumInfoItem extends QobuzBaseItem {
    public String id = "";
    public String qobuz_id = "";
    public String goodies_original_url = "";
    public String artist_id = "";
    public String artist_name = "";
    public String image_large = "";
    public String genre_name = "";
    public String label_name = "";
    public String media_count = "";
    public String tracks_count = "";
    /**
     * Bit depth and sampling rate are stored as text and stay "" until set.
     */
    public String maximum_bit_depth = "";
    public String maximum_sampling_rate = "";
    public boolean hires;

    @Override
    public String getImageUrl() {
        return image_large;
    }

    @Override
    public String getId() {
        return id;
    }
}
