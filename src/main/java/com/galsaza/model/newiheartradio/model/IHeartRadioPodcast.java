package com.galsaza.model.newiheartradio.model;

/** A podcast (talk show) found by search. */
public class IHeartRadioPodcast {
    public String id = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
}
