package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

/** Rows of Napster tracks found by a search. */
public class TrackListAdapter2 extends TrackBaseAdapter {
    public TrackListAdapter2(Fragment fragment) {
        super(fragment);
    }
}
