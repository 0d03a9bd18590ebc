package com.galsaza.action.iheartradio.api;

/**
 * The addresses the speaker plays iHeartRadio from (a queue's SearchUrl, formatted with the id),
 * under the web API's base address, and the sign-out flags the pages share.
 */
public class IHeartRadioUrls {

    /** Set while the settings page signs the speaker out. */
    public static boolean loggingOut = false;
    /** Set to skip the main page's one "account has logged out" notice. */
    public static boolean skipLogoutNotice = false;

    /** A live station. */
    public static String getLiveUrl() {
        return IHeartRadioApi.base() + "play/live/%s";
    }

    /** An artist's custom station. */
    public static String getArtistUrl() {
        return IHeartRadioApi.base() + "play/artist/%s";
    }

    /** A song's custom station. */
    public static String getSongPlayUrl() {
        return IHeartRadioApi.base() + "play/song/%s";
    }

    /** A mood (featured) station. */
    public static String getFeaturedSearchUrl() {
        return IHeartRadioApi.base() + "play/featured/%s";
    }

    /** A podcast episode. */
    public static String getSearchUrl() {
        return IHeartRadioApi.base() + "play/episode/%s";
    }
}
