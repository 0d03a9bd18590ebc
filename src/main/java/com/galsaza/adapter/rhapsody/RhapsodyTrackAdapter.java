package com.galsaza.adapter.rhapsody;


/** Rows of an album's tracks. */
public class RhapsodyTrackAdapter extends TrackBaseAdapter {
    public RhapsodyTrackAdapter() {
        super(null);
    }
}
