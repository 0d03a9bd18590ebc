/*
 * Shows Napster artists in RhapsodyRowAdapter's shared row, with the artist's picture and name and
 * no more button.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyArtist;

/** Napster artists in a grid. */
public class ArtistGridAdapter extends RhapsodyRowAdapter<RhapsodyArtist> {
    public ArtistGridAdapter(Fragment fragment) {
        super(fragment);
    }
}
