/*
 * Shows a genre's playlists as Napster rows, adding nothing to RhapsodyRowAdapter's behavior.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.Playlist;

/** A genre's playlists. */
public class TagAdapter extends RhapsodyRowAdapter<Playlist> {
    public TagAdapter(Fragment fragment) {
        super(fragment);
    }
}
