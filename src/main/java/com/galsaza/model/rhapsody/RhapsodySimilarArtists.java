package com.galsaza.model.rhapsody;

import java.util.List;

/** The artists the web API names as similar to one artist, closest first. */
public class RhapsodySimilarArtists {
    public List<RhapsodyArtist> primaryArtists;
    public List<RhapsodyArtist> secondaryArtists;
    public List<RhapsodyArtist> tertiaryArtists;
    public List<RhapsodyArtist> extraArtists;
}
