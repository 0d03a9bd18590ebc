/*
 * Lists Napster artists in RhapsodyRowAdapter's row unchanged; artists have no subtitle, so that
 * line stays hidden.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyArtist;

/** Rows of Napster artists. */
public class ArtistListAdapter extends RhapsodyRowAdapter<RhapsodyArtist> {
    public ArtistListAdapter(Fragment fragment) {
        super(fragment);
    }
}
