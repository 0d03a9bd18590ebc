package com.galsaza.model.newiheartradio.model;

/** A station of a "Perfect For" category: type "live" or "featured" (a mood station). */
public class StationItem {
    public String id = "";
    public String name = "";
    public String type = "";
    public String description = "";
    public String imageUrl = "";
}
