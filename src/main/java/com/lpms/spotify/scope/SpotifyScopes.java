package com.lpms.spotify.scope;

/** What the app asks the Spotify account for: its e-mail and its playlists. */
public class SpotifyScopes {
    public static String[] getScopes() {
        return new String[]{"user-read-email", "playlist-read-private", "playlist-modify-private"};
    }
}
