package com.galsaza.model.rhapsody;

/** A Napster playlist; sortLetter is the letter the member's playlists are grouped under. */
public class Playlist {
    public String id = "";
    public String name = "";
    public int trackCount;
    private transient String sortLetter = "";

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String letter) {
        sortLetter = letter;
    }
}
