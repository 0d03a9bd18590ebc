package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

/** Rows of Napster tracks (top tracks, an artist's, a playlist's, the member's). */
public class TrackListAdapter extends TrackBaseAdapter {
    public TrackListAdapter(Fragment fragment) {
        super(fragment);
    }
}
