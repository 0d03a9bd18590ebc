package com.galsaza.model.newiheartradio.model;

/** A song found by search; its artist station is made from artistId. */
public class IHeartRadioSong {
    public String trackId = "";
    public String title = "";
    public String artistId = "";
    public String artistName = "";
    public String imageUrl = "";
}
