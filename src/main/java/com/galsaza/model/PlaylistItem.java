package com.galsaza.model;

/** A playlist while My Playlists is edited: its name and how many songs it holds. */
public class PlaylistItem {
    public String name;
    public int songCount;

    public PlaylistItem(String name, int songCount) {
        this.name = name;
        this.songCount = songCount;
    }
}
