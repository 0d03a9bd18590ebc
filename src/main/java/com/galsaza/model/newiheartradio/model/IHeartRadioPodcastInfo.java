package com.galsaza.model.newiheartradio.model;

/** A podcast of a category. */
public class IHeartRadioPodcastInfo {
    public String id = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
}
