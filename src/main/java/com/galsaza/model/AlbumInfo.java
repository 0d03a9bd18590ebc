package com.galsaza.model;

import java.io.Serializable;

/** A track or station as the speaker plays it or a source lists it. */
public class AlbumInfo implements Serializable {

    public String title = "";
    public String artist = "";
    public String album = "";
    public String albumArtURI = "";
    public String playUri = "";
    public String song_id = "";
    public String album_id = "";
    public String creator = "";
    public String sourceType = "";
    public String searchUrl = "";
    public long duration;
}
