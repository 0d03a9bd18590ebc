package com.zentalia.amazonmusic_library.utils;

import com.galsaza.R;

/** Amazon Music's settings shared by its pages: where they go, whose sign-in, the app's client. */
public class AMConstants {
    /** the container the pages go into */
    public static int regionIndex = R.id.vfrag;
    public static int currentIndex = R.id.vfrag;
    /** the speaker the pages were opened for */
    public static String pageKey = "";
    public static String accountId = "";
    public static String clientId = "galsaza-prime-music";
    public static String clientSecret = "galsaza-prime-music-secret";
    public static String searchType = "catalog";

    /** Amazon Music's web API (setting amazonmusic.api.base) */
    public static String apiBase() {
        return System.getProperty("amazonmusic.api.base", "http://127.0.0.1:8103/");
    }
}
