package com.galsaza.model.newiheartradio.model;

/** One of the account's saved iHeartRadio favourites (a station, podcast or artist). */
public class IHeartRadioFavorite {
    public String id = "";
    public String stationId = "";
    public String name = "";
    public String type = "";
}
