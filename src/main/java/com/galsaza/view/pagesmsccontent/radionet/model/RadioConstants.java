package com.galsaza.view.pagesmsccontent.radionet.model;

/** The list orders and kinds the radio.net pages ask the web API for. */
public class RadioConstants {
    public static final String MOST_HEARD = "RANK";
    public static final String A_Z = "STATION_NAME";
    public static final String PODCASTS = "podcasts";
    public static final String TYPE_A_Z = A_Z;
    public static final String TYPE_BY_COUNTRY = "COUNTRY";
    public static final String LIST_TYPE_GENRE = "genre";
    public static final String LIST_TYPE_COUNTRY = "country";
    /** what a search looks through (names and descriptions) */
    public static final String searchParam = "all";
}
