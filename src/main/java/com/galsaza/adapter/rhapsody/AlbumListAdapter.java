package com.galsaza.adapter.rhapsody;

import androidx.fragment.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyAlbum;

/** Rows of Napster albums. */
public class AlbumListAdapter extends RhapsodyRowAdapter<RhapsodyAlbum> {
    public AlbumListAdapter(Fragment fragment) {
        super(fragment);
    }

    /** the albums are the member's own (library) */
    private boolean memberMode;

    public void setMemberMode(boolean memberMode) {
        this.memberMode = memberMode;
    }
}
