package com.galsaza.action.rhapsody;

/**
 * The Napster web API addresses a page hands to the speaker as a source's SearchUrl (String.format
 * patterns: ids, the app's API key, limit and offset); the speaker reads the tracks there itself.
 * Their base is NapsterApi.base() (the setting "napster.api.base").
 */
public class ApiUrls {

    /** Set while a sign-out the user confirmed is under way (FragRhapsodyMainContent). */
    public static boolean loggingOut = false;

    /** playlist id, API key */
    public static String getPlaylistTracksFormat() {
        return NapsterApi.base() + "playlists/%s/tracks?apikey=%s&limit=200";
    }

    /** API key, limit, offset */
    public static String getTopTracksUrl() {
        return NapsterApi.base() + "tracks/top?apikey=%s&limit=%d&offset=%d";
    }

    /** artist id, API key, limit, offset */
    public static String getArtistTopTracksUrl() {
        return NapsterApi.base() + "artists/%s/tracks/top?apikey=%s&limit=%d&offset=%d";
    }

    /** album id, API key */
    public static String getAlbumTracksUrl() {
        return NapsterApi.base() + "albums/%s/tracks?apikey=%s";
    }

    /** album id: the album's tracks in the member's library */
    public static String getMemberAlbumTracksUrl() {
        return NapsterApi.base() + "me/library/albums/%s/tracks";
    }

    /** track id: a station of tracks like it */
    public static String getTrackStationUrl() {
        return NapsterApi.base() + "tracks/%s/station";
    }

    /** artist id: a station of the artist's tracks */
    public static String getArtistStationsUrl() {
        return NapsterApi.base() + "artists/%s/station";
    }

    /** station id */
    public static String getStationTracksUrl() {
        return NapsterApi.base() + "stations/%s/tracks";
    }

    /** limit, offset */
    public static String getFavoriteTracksUrl() {
        return NapsterApi.base() + "me/favorites?limit=%d&offset=%d";
    }

    /** limit, offset */
    public static String getMyTracksUrl() {
        return NapsterApi.base() + "me/library/tracks?limit=%d&offset=%d";
    }

    public static String getListeningHistoryUrl() {
        return NapsterApi.base() + "me/listens";
    }
}
