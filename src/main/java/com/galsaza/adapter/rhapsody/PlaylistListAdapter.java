/*
 * Lists Napster playlists in RhapsodyRowAdapter's row; a playlist has no subtitle and gets the
 * default artwork.
 */
package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.Playlist;

/** Rows of Napster playlists. */
public class PlaylistListAdapter extends RhapsodyRowAdapter<Playlist> {
    public PlaylistListAdapter(Fragment fragment) {
        super(fragment);
    }
}
