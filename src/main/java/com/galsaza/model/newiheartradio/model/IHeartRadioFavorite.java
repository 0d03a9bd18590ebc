package com.galsaza.model.newiheartradio.model;

/** One of the account's saved iHeartRadio favourites (a station, podcast or artist). */
public class IHeartRadioFavorite {
    public String id = "";
    public String stationId = "";
    public String name = "";
    /** "LR" live, "CR" custom, "CT" podcast ("DL" a digital live station) */
    public String type = "";
    /** e.g. "MOOD" for a mood station kept as a custom station */
    public String category = "";
    /** what a custom station was seeded from ("ARTIST", ...) and that seed's id (a podcast's: seedShowId) */
    public String seedType = "";
    public String seedId = "";
    public String seedShowId = "";
    /** the station (mood, live) a custom station was made from */
    public String sourceId = "";
}
