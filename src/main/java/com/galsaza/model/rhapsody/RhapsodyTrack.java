package com.galsaza.model.rhapsody;

/** A Napster track as the web API lists it. */
public class RhapsodyTrack {
    public String id = "";
    public String name = "";
    public String artistName = "";
    public String albumName = "";
    /** where a preview of the track streams from */
    public String previewURL = "";
    public int playbackSeconds;
    public RhapsodyAlbum album;
}
