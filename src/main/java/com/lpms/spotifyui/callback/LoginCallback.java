package com.lpms.spotifyui.callback;

/** Told when the Spotify sign-in screen has closed, signed in or not. */
public interface LoginCallback {
    void onComplete();
}
