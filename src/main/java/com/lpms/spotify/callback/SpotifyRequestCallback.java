package com.lpms.spotify.callback;

/** The answer to a request to Spotify's web API: its JSON text, or what went wrong. */
public interface SpotifyRequestCallback {
    void onSuccess(String response);

    void onError(Exception e);
}
