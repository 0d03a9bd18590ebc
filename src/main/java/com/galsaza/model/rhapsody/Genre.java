package com.galsaza.model.rhapsody;

import java.util.List;

/** A Napster genre (tag): its sub-genres (children), the genres its lists are asked by, and its groups. */
public class Genre {
    public String id = "";
    public String name = "";
    public List<GenreItem> children;
    public List<GenreItem> genres;
    public List<GenreItem> items;
    public List<GenreItem> genreItems;
}
