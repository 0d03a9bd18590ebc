package com.galsaza.model.rhapsody;

import java.util.List;

/** A Napster album as the web API lists it; tracks once the album is loaded whole. */
public class RhapsodyAlbum {
    public String id = "";
    public String name = "";
    public String artistName = "";
    public String label = "";
    /** release time, ms since 1970 */
    public long released;
    public RhapsodyArtist artist;
    public Genres genres;
    public List<Image> images;
    public List<RhapsodyTrack> tracks;

    /** The album's genre names. */
    public static class Genres {
        public List<String> names;
    }

    /** A picture of an album or station. */
    public static class Image {
        public String url = "";
    }
}
