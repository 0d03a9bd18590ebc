package com.galsaza.model.rhapsody;

/** A Napster artist as the web API lists it. */
public class RhapsodyArtist {
    public String id = "";
    public String name = "";
    public GenreItem genre;
}
