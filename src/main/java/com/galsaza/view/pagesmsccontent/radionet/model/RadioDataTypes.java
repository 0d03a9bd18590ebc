package com.galsaza.view.pagesmsccontent.radionet.model;

/** What a radio.net item is (RadioItem.dataType) and the kinds of lists the account keeps. */
public class RadioDataTypes {
    public static final String STATION = "station";
    public static final String PODCAST = "podcast";
    public static final String FAVOURITE_PODCASTS = "podcasts";
    public static final String STATIONS = "stations";
}
