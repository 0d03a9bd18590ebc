package com.musicsdk.spotify.callback;

/** How Spotify's sign-in page ended: a code, a cancel, or an error. */
public interface AuthCallback {
    void onSuccess(String authCode);

    void onCancel();

    void onError(Exception e);
}
