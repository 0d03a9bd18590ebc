package com.musicsdk.spotify.config;

/** The app's client id at Spotify's accounts service (the setting spotify.client.id). */
public class SpotifyConfig {
    public static String getClientId() {
        return System.getProperty("spotify.client.id", "galsaza");
    }
}
