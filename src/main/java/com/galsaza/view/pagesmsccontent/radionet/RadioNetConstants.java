package com.galsaza.view.pagesmsccontent.radionet;

/** The radio.net category kinds (as the web API names them) and the "all countries" choice. */
public class RadioNetConstants {
    public static final String GENRES = "genres";
    public static final String TOPICS = "topics";
    public static final String COUNTRIES = "countries";
    public static final String LANGUAGES = "languages";
    public static final String CITIES = "cities";
    /** the kinds whose "see all" page has the A-Z and by-country tabs */
    public static final String CATEGORY_WITH_TABS = GENRES;
    public static final String COUNTRY_CATEGORY = COUNTRIES;
    public static final String ALL_COUNTRY_CODE = "ALL";
    /** what the web API takes for every country */
    public static final String ALL_COUNTRY_REPLACE = "";
}
