package com.musicsdk.spotify.url;

import android.net.Uri;

import com.musicsdk.spotify.config.SpotifyConfig;

/**
 * Spotify's addresses: the sign-in page, the token exchange and the web API, all under the
 * setting spotify.api.base (this machine).
 */
public class SpotifyUrls {
    public static final String REDIRECT_URI = "galsaza://spotify/login";

    public static String getBase() {
        return System.getProperty("spotify.api.base", "http://127.0.0.1:8095/");
    }

    public static String getLoginUrl() {
        return getBase() + "authorize?client_id=" + SpotifyConfig.getClientId() + "&response_type=code&redirect_uri="
                + Uri.encode(REDIRECT_URI) + "&scope=" + Uri.encode("user-read-email playlist-read-private playlist-modify-private");
    }

    public static String getTokenUrl() {
        return getBase() + "api/token";
    }

    public static String buildSearchUrl(String keyword, String type, int offset, int limit) {
        return getApiUrl("search?q=" + Uri.encode(keyword) + "&type=" + type + "&offset=" + offset + "&limit=" + limit);
    }

    public static String getApiUrl(String path) {
        return path.startsWith("http") ? path : getBase() + "v1/" + path;
    }
}
