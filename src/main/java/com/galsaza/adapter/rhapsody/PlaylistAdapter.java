/*
 * Lists the member's playlists through RhapsodyRowAdapter; the list passed in becomes its data,
 * and it holds no fragment.
 */
package com.galsaza.adapter.rhapsody;

import android.content.Context;

import com.galsaza.model.rhapsody.Playlist;

import java.util.List;

/** The member's playlists to add to. */
public class PlaylistAdapter extends RhapsodyRowAdapter<Playlist> {
    public PlaylistAdapter(Context context, List<Playlist> playlists) {
        super(null);
        setData(playlists);
    }
}
