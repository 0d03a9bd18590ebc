package com.zentalia.lpmsspotify.bean;

import java.util.ArrayList;
import java.util.List;

/** The tracks (their URIs) an item's "add to playlist" puts into the chosen playlist. */
public class AddToPlaylistTracksBean {
    private List<String> uris = new ArrayList<>();

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }
}
