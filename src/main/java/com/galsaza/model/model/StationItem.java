package com.galsaza.model.model;

import java.util.HashMap;
import java.util.Map;

/** A QingTing entry: a live station, a program, an album or a track, with its images and address. */
public class StationItem {
    public int id;
    public String title;
    public String album = "";
    public String artist = "";
    public String creator = "";
    public String albumArtUrl = "";
    public String imageUrl = "";
    public String url;
    public Map<String, String> thumbs = new HashMap<>();
    public Map<String, String> images = new HashMap<>();

    @Override
    public boolean equals(Object o) {
        return o instanceof StationItem && ((StationItem) o).id == id && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return id;
    }
}
