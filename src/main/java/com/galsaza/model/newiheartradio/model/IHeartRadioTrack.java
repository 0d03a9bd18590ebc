package com.galsaza.model.newiheartradio.model;

/** A podcast episode. */
public class IHeartRadioTrack {
    public String trackId = "";
    /** the podcast it belongs to */
    public String stationId = "";
    public String title = "";
    public String artist = "";
    public String description = "";
    public String imageUrl = "";
}
