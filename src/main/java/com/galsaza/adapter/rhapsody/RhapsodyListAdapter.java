package com.galsaza.adapter.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyMusicItem;

/** The rows of My Music's menu. */
public class RhapsodyListAdapter extends RhapsodyRowAdapter<RhapsodyMusicItem> {
    public RhapsodyListAdapter() {
        super(null);
    }
}
