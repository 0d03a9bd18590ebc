package com.lpms.spotify.auth;

import com.lpms.spotify.SpotifyApiManager;
import com.musicsdk.callback.AccountCallback;
import com.musicsdk.spotify.callback.AuthCallback;
import com.musicsdk.spotify.config.SpotifyConfig;
import com.musicsdk.spotify.url.SpotifyUrls;

/** The sign-in screen's side of Spotify's authorization: the app's id, its redirect, and the code traded for a token. */
public class SpotifyAuth {
    public static String clientId() {
        return SpotifyConfig.getClientId();
    }

    public static String redirectUri() {
        return SpotifyUrls.REDIRECT_URI;
    }

    /** On success the account and its token are kept (SpotifyAccountUtil); the callback gets the code. */
    public static void exchangeCode(final String code, final AuthCallback callback) {
        SpotifyApiManager.exchangeCode(code, new AccountCallback() {
            @Override
            public void onSuccess(String info, String uuid) {
                callback.onSuccess(code);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
